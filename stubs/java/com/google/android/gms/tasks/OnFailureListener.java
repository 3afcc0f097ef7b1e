// Stand-in for Google Play services Tasks (not the real SDK): failure callback of a Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
