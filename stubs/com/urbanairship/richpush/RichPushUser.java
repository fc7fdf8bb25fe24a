// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the inbox user; no message server is here, so no user is ever registered.
package com.urbanairship.richpush;

public class RichPushUser {
    /** Null: no user was registered. */
    public String getId() {
        return null;
    }

    /** Null: no user was registered. */
    public String getPassword() {
        return null;
    }
}
