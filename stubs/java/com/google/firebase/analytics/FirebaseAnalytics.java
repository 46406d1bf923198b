// Stand-in for Firebase Analytics' FirebaseAnalytics: the real one reports to Google's cloud
// service, which isn't had here. The app only obtains the instance and logs nothing through it.
package com.google.firebase.analytics;

import android.content.Context;

/** The app-wide analytics entry point; it records nothing. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** The single instance; never fails. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
