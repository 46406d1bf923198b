// Stand-in for the Google Play services Tasks API's OnCompleteListener: the real one comes with
// the Play services libraries, which aren't had here.
package com.google.android.gms.tasks;

/** Called when a task completes, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
