package com.elnovik;

/**
 * Detail screen of a community poll or post; AppNavigator and the push notifications open it.
 */
public class SoapboxItemActivity extends BaseActivity {
}
