package com.elnovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovik.social.SocialManager;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base of the app's screens that open others through AppNavigator. While in front, a screen shows
 * the badge events that FCMMessagingService broadcasts instead of posting their notification, and
 * hands activity results on to SocialManager.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EVENT_WON_BADGE".equals(intent.getAction())) {
                startActivity(new Intent(BaseActivity.this, WonBadgeActivity.class).putExtras(intent));
            } else {
                int title = "EVENT_DUSTY_BADGE".equals(intent.getAction())
                        ? R.string.notification_badge_dusty_title : R.string.notification_badge_cleaned;
                Snackbar.make(findViewById(android.R.id.content), title, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("EVENT_WON_BADGE");
        filter.addAction("EVENT_DUSTY_BADGE");
        filter.addAction("EVENT_CLEAN_AGAIN_BADGE");
        // The events are sent with the app's own package, so the receiver needs no export
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(badgeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(badgeReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(badgeReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in and Smart Lock prompts are started from the activity. A fragment's own request
        // (its index above the low 16 bits) reaches that fragment, which passes it on itself.
        if ((requestCode >> 16) == 0) {
            SocialManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
