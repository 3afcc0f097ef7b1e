// Stand-in for Play In-App Update (not the real SDK): listener for install status changes.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
