package com.elnovik;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a badge the user won; the push notifications open it.
 */
public class WonBadgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_won_badge);
        int level = getIntent().getIntExtra("badgeLevel", 1);
        // Level 1 is a new badge, higher levels an upgrade, as the notification says
        ((TextView) findViewById(R.id.won_badge_text)).setText(level == 1
                ? R.string.notification_new_badge : R.string.notification_badge_upgrade);
        ((TextView) findViewById(R.id.won_badge_type)).setText(
                getString(R.string.badge_type_level, getIntent().getStringExtra("badgeType"), level));
    }
}
