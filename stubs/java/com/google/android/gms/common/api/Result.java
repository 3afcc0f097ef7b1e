// Stand-in for Google Play services Result (not the real SDK): the outcome of one call, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
