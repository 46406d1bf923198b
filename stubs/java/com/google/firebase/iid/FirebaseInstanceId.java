// Stand-in for Firebase Instance ID's FirebaseInstanceId: the real one obtains the token from
// Google's cloud messaging service, which isn't had here.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

/**
 * Hands out this install's push token: generated once at random and kept in the app's shared
 * preferences, so it stays the same across restarts. The running application is taken from the
 * Android runtime (ActivityThread.currentApplication(), which Robolectric also sets), as nothing
 * hands this class a Context; without one the token is kept in memory.
 */
public final class FirebaseInstanceId {

    private static final String PREFERENCES = "instance_id";
    private static final String TOKEN = "token";
    private static FirebaseInstanceId instance;
    private String memoryToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that is already complete with this install's token; its listeners run on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = token();
        return new Task<InstanceIdResult>() {
            @Override
            public Task<InstanceIdResult> addOnCompleteListener(OnCompleteListener<InstanceIdResult> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
                return this;
            }

            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public Exception getException() {
                return null;
            }

            @Override
            public InstanceIdResult getResult() {
                return () -> token;
            }
        };
    }

    private synchronized String token() {
        Context context = application();
        SharedPreferences preferences = context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences != null ? preferences.getString(TOKEN, null) : memoryToken;
        if (token == null) {
            token = random(16) + ":" + random(105);
            if (preferences != null) {
                preferences.edit().putString(TOKEN, token).commit();
            } else {
                memoryToken = token;
            }
        }
        return token;
    }

    /** Random URL-safe base64 text of the given number of random bytes. */
    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
