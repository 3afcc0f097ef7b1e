// Stand-in for Google Play services AppIndex (not the real SDK): the App Indexing service a GoogleApiClient is built
// with, and its API (see AppIndexApi).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
