package com.elnovik;

/**
 * Compose screen for a community entry (poll, post or question) in a mailbox; AppNavigator starts it for result (request code 6).
 */
public class ComposeSoapboxEntryActivity extends BaseActivity {
}
