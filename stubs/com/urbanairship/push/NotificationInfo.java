// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): a posted notification and the push it shows.
package com.urbanairship.push;

public class NotificationInfo {
    private final PushMessage message;

    public NotificationInfo(PushMessage message) {
        this.message = message;
    }

    public PushMessage getMessage() {
        return message;
    }
}
