package com.elnovik.utilities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elnovik.UserProfileActivity;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.elnovik.social.CommentsManager;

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
    public static int getSizeInPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The signed-in user's own profile, with the same extras the profile notifications carry.
     */
    public static Intent generateUserProfileIntent(Context context) {
        Intent intent = generateUserProfileIntent(context, CommentsManager.getUserName(),
                CommentsManager.getNetworkName(), CommentsManager.getCurrentDisplayName());
        intent.putExtra("bundle_server_key", CommentsManager.getServerKey());
        return intent;
    }

    public static Intent generateUserProfileIntent(Context context, String userName, String networkName,
                                                   String displayName) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("bundle_username", userName);
        intent.putExtra("bundle_network_name", networkName);
        intent.putExtra("bundle_display_name", displayName);
        return intent;
    }

    /**
     * Stores the item as read in the current locale and its cluster as read, so the lists show
     * them read.
     */
    public static void markArticleAsRead(Context context, RelatedItems item) {
        item.setSourceRead(true);
        ItemMetaDataDbAdapter.getInstance(context)
                .addReadItem(new ItemMetadata(item.getClusterID(), item.getItemID(), true, false), false);
        ClusterDBAdapter.getInstance(context).updateCluster(item.getClusterID());
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
