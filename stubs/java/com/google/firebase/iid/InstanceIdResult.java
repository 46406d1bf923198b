// Stand-in for Firebase Instance ID's InstanceIdResult: the real one comes from Google's cloud
// messaging service, which isn't had here.
package com.google.firebase.iid;

/** The outcome of an instance id request. */
public interface InstanceIdResult {

    /** The registration token that push senders address this app install with. */
    String getToken();
}
