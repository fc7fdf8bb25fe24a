// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the outcome of an action.
package com.urbanairship.actions;

public class ActionResult {
    private final ActionValue value;

    private ActionResult(ActionValue value) {
        this.value = value;
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult(new ActionValue(null));
    }

    public static ActionResult newResult(ActionValue value) {
        return new ActionResult(value);
    }
}
