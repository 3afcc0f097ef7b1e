// Stand-in for Google Play services AppIndexApi (not the real SDK): there is no Google index to report to, so the
// views are kept in memory. A view is open from its start until its end; ending a view that is not open fails, as
// the real API rejects an end without its start.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {

    private final List<Action> openViews = new ArrayList<>();

    public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
        openViews.add(action);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
        if (!openViews.remove(action)) {
            return new PendingResult<>(new Status(CommonStatusCodes.DEVELOPER_ERROR));
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
