// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the real one receives pushes
// from Google's cloud messaging service, which isn't had here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push receiver. With no cloud service, a push is delivered by calling
 * {@link #onMessageReceived} on the service (for example one built with Robolectric).
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called with a new registration token; does nothing here. */
    public void onNewToken(String token) {
    }

    /** Called with each data message; does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
