package com.elnovik.utilities.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.elnovik.R;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.LogUtils;

import java.util.List;

/**
 * Keeps a connection to the browser's Custom Tabs service while an activity is started, so the
 * browser can be warmed up and an article pre-loaded before the user asks to read it.
 */
public class CustomTabActivityHelper {

    private static final String TAG = "CustomTabActivityHelper";

    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;

    /**
     * Opens the article's page in a custom tab. Without a Custom Tabs browser the same VIEW intent
     * opens in whatever browser there is.
     */
    public static void readArticle(Activity activity, RelatedItems item) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.primary))
                .setShowTitle(true)
                .build();
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        LogUtils.LOGI(TAG, "Reading " + item.getUri() + " in " + packageName);
        customTabsIntent.launchUrl(activity, Uri.parse(item.getUri()));
    }

    public void bindCustomTabsService(Activity activity) {
        if (mClient != null) {
            return;
        }
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
                mCustomTabsSession = null;
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection)) {
            mConnection = null;
        }
    }

    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        activity.unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }

    /**
     * Tells the browser this URL may be opened next. False while no browser session is connected.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null || mCustomTabsSession == null) {
            return false;
        }
        return mCustomTabsSession.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
