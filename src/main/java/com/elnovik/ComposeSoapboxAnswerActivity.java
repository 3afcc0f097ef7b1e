package com.elnovik;

/**
 * Compose screen for an answer to a community question; AppNavigator opens it with the question id.
 */
public class ComposeSoapboxAnswerActivity extends BaseActivity {
}
