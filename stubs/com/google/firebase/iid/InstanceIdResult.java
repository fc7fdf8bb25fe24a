// Stand-in for Firebase Instance ID (push token service; the served firebase-iid cannot run without a Firebase project config and Google's servers): an instance's id and push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
