// Stand-in for the Google Play services Tasks API's Task: the real one comes with the Play
// services libraries, which aren't had here (the Firebase stand-ins return it).
package com.google.android.gms.tasks;

/** The result of an asynchronous operation, delivered to listeners once it is complete. */
public abstract class Task<TResult> {

    /** Calls the listener on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** True when the task completed with a result. */
    public abstract boolean isSuccessful();

    /** The failure, or null. */
    public abstract Exception getException();

    /** The result; only when {@link #isSuccessful()}. */
    public abstract TResult getResult();
}
