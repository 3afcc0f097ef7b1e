/*
 * Pairs a key with a value of any type for AnalyticsManager; toString renders key=value, which is
 * what Arrays.toString prints for each parameter in the logged line.
 */
package com.elnovik.grow;

/**
 * One key and value attached to an analytics event.
 */
public class EventParameter {

    public final String key;
    public final Object value;

    private EventParameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public static EventParameter from(String key, Object value) {
        return new EventParameter(key, value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
