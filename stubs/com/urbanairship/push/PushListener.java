// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): told of each push that arrives.
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
