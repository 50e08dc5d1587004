/*
 * A stand-in for Google Play services' Task (com.google.android.gms.tasks), because the push
 * messaging library that hands out tasks cannot be used here (see
 * com.google.firebase.messaging.FirebaseMessaging). It holds the outcome of a piece of work that
 * has ended: a result, or the exception it failed with. Listeners run on the main thread, after
 * the step that added them, as with the library.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    /**
     * A task that ended with the result, or failed when exception is not null.
     */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws when the task failed.
     */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException("The task failed", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
