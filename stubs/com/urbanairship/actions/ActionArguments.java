// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): what an action is run with.
package com.urbanairship.actions;

import android.os.Bundle;

public class ActionArguments {
    private final ActionValue value;
    private final Bundle metadata;

    public ActionArguments(ActionValue value, Bundle metadata) {
        this.value = value;
        this.metadata = metadata == null ? new Bundle() : new Bundle(metadata);
    }

    public ActionValue getValue() {
        return value;
    }

    public Bundle getMetadata() {
        return new Bundle(metadata);
    }
}
