// Stand-in for the Airbridge SDK (not the real SDK): attribution events are kept in memory, in the order
// given, and logged with the push tokens; nothing is sent anywhere.
package co.ab180.airbridge;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Airbridge {
    private static final String TAG = "Airbridge";

    private static final List<TrackedEvent> trackedEvents = Collections.synchronizedList(new ArrayList<TrackedEvent>());

    private Airbridge() {
    }

    public static void trackEvent(String category) {
        trackEvent(category, null);
    }

    public static void trackEvent(String category, Map<String, Object> semanticAttributes) {
        Log.d(TAG, "trackEvent " + category + " " + semanticAttributes);
        trackedEvents.add(new TrackedEvent(category, semanticAttributes));
    }

    public static void registerPushToken(String token) {
        Log.d(TAG, "registerPushToken " + token);
    }

    /** The events tracked so far (stand-in record). */
    public static List<TrackedEvent> getTrackedEvents() {
        return trackedEvents;
    }

    /** One tracked event: its category and attributes (null when none were given). */
    public static class TrackedEvent {
        public final String category;
        public final Map<String, Object> attributes;

        TrackedEvent(String category, Map<String, Object> attributes) {
            this.category = category;
            this.attributes = attributes;
        }
    }
}
