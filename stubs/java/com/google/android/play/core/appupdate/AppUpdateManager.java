// Stand-in for Play In-App Update (not the real SDK): there is no app store here, so the store
// offers no update unless a test sets one with setStoreState. A started flow is accepted at once:
// a flexible update downloads and reports DOWNLOADED, completeUpdate installs it; an immediate one
// installs. Listeners hear each status on the main thread.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {

    private static int storeAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int storeInstallStatus = InstallStatus.UNKNOWN;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /**
     * What the store offers this process (for tests).
     */
    public static synchronized void setStoreState(int updateAvailability, int installStatus) {
        storeAvailability = updateAvailability;
        storeInstallStatus = installStatus;
    }

    public synchronized void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (AppUpdateManager.class) {
            return Tasks.forResult(new AppUpdateInfo(storeAvailability, storeInstallStatus));
        }
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        if (appUpdateType == AppUpdateType.FLEXIBLE) {
            report(InstallStatus.DOWNLOADING, UpdateAvailability.UPDATE_AVAILABLE);
            report(InstallStatus.DOWNLOADED, UpdateAvailability.UPDATE_AVAILABLE);
        } else {
            report(InstallStatus.INSTALLING, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
            report(InstallStatus.INSTALLED, UpdateAvailability.UPDATE_NOT_AVAILABLE);
        }
        return true;
    }

    public Task<Void> completeUpdate() {
        synchronized (AppUpdateManager.class) {
            if (storeInstallStatus != InstallStatus.DOWNLOADED) {
                return Tasks.forException(new IllegalStateException("No downloaded update to install"));
            }
        }
        report(InstallStatus.INSTALLING, UpdateAvailability.UPDATE_AVAILABLE);
        report(InstallStatus.INSTALLED, UpdateAvailability.UPDATE_NOT_AVAILABLE);
        return Tasks.forResult(null);
    }

    private void report(int installStatus, int availability) {
        setStoreState(availability, installStatus);
        main.post(() -> {
            List<InstallStateUpdatedListener> current;
            synchronized (AppUpdateManager.this) {
                current = new ArrayList<>(listeners);
            }
            for (InstallStateUpdatedListener listener : current) {
                listener.onStateUpdate(new InstallState(installStatus));
            }
        });
    }
}
