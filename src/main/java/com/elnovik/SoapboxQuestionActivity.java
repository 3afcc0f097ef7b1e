package com.elnovik;

/**
 * Detail screen of a community question; AppNavigator and the push notifications open it.
 */
public class SoapboxQuestionActivity extends BaseActivity {
}
