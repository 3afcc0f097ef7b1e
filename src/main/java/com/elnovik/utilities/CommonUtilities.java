package com.elnovik.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CommonUtilities {

    private static final String TAG = "CommonUtilities";

    private CommonUtilities() {
    }

    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static List<Long> generateItemsIds(Clusters clusters) {
        List<Long> ids = new ArrayList<>();
        if (clusters.getRelatedItems() != null) {
            for (RelatedItems item : clusters.getRelatedItems()) {
                ids.add(item.getItemID());
            }
        }
        return ids;
    }

    /**
     * The "topics" query parameter asking for the clusters of these topics, or "" when there are
     * none (the my-topics tab then shows its empty state instead of asking).
     */
    public static String getMyTopicUrl(List<Topic> topics) {
        if (topics == null || topics.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (Topic topic : topics) {
            names.add(topic.getTopicName());
        }
        try {
            return "topics=" + URLEncoder.encode(TextUtils.join(",", names), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE(TAG, "UTF-8 missing", e);
            return "";
        }
    }

    /**
     * Pixels for a size given in dp on this device.
     */
    public static int getSizeInDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
