package com.elnovik.tasks;

/**
 * Result of one of the app's background tasks, delivered on the main thread.
 */
public interface TaskListener<T> {

    void onSuccess(T result);

    void onError();
}
