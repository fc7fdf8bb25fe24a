// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the named user of this device, kept in memory.
package com.urbanairship.push;

public class NamedUser {
    private String id;

    public synchronized void setId(String id) {
        this.id = id;
    }

    public synchronized String getId() {
        return id;
    }
}
