package com.elnovik;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that open others through AppNavigator.
 */
public class BaseActivity extends AppCompatActivity {
}
