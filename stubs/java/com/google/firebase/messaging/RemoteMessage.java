// Stand-in for Firebase Cloud Messaging's RemoteMessage: the real one is built by the cloud
// messaging service, which isn't had here.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A push message: its data payload of string keys and values. */
public class RemoteMessage {

    private final Map<String, String> data;

    /** A message carrying a copy of the data payload (the way a push is delivered here). */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
