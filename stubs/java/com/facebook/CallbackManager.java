// Stand-in for the Facebook SDK CallbackManager (not the real SDK): the real one finishes a login in
// onActivityResult; the stand-in's login opens no activity (see LoginManager), so no result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
