package com.elnovik;

/**
 * Shows a badge the user won; the push notifications open it.
 */
public class WonBadgeActivity extends BaseActivity {
}
