/*
 * An RxJava mapping step that turns a response's server error text into a numeric errorCode,
 * returning the same response object changed in place.
 */
package com.elnovik.features.soapbox.api;

import android.text.TextUtils;

import com.elnovik.connection.BaseResponse;

import io.reactivex.functions.Function;

public class ErrorCodeMapper<T extends BaseResponse> implements Function<T, T> {
    @Override
    public T apply(T t) throws Exception {
        // A null or empty error leaves errorCode untouched; the bad-word messages must match
        // exactly, and any unrecognised text becomes -1.
        if (!TextUtils.isEmpty(t.error)) {
            String error = t.error;
            if (error.startsWith("Poll is still open for votes")) {
                t.errorCode = 9;
            } else if (error.equals("Title contains bad words")
                    || error.equals("One of the options contains bad words")
                    || error.equals("Body contains bad words")) {
                t.errorCode = 6;
            } else if (error.contains("duplicate key value") || error.contains("Can't vote twice")) {
                t.errorCode = 8;
            } else {
                t.errorCode = -1;
            }
        }
        return t;
    }
}
