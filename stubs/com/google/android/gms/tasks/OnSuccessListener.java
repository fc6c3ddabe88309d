/* Stand-in for Google Play services tasks: a finished task whose listeners run on the main thread. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
