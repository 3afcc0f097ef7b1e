package com.elnovik;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovik.social.SocialManager;

/**
 * Base of the app's screens that open others through AppNavigator.
 */
public class BaseActivity extends AppCompatActivity {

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
