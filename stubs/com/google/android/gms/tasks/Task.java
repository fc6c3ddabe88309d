/* Stand-in for Google Play services tasks: a finished task whose listeners run on the main thread. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (exception == null)
            handler.post(() -> {
                // This stub drops the call only once the activity is destroyed, whereas Play
                // services removes an activity-scoped listener at onStop.
                if (!activity.isDestroyed())
                    listener.onSuccess(result);
            });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            handler.post(() -> listener.onFailure(exception));
        return this;
    }
}
