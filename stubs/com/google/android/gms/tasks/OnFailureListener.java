/* Stand-in for Google Play services tasks: a finished task whose listeners run on the main thread. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
