// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): an action that a push or message can run.
package com.urbanairship.actions;

public abstract class Action {
    public abstract ActionResult perform(ActionArguments arguments);
}
