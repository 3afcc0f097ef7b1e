// Stand-in for Google Play services PendingResult (not the real SDK): the stand-ins work at once, so the result is
// ready when the call returns; await() hands it over and setResultCallback() delivers it straight away.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
