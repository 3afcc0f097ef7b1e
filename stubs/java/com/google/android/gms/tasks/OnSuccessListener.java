// Stand-in for Google Play services Tasks (not the real SDK): success callback of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
