/*
 * Bus message recording whether the positive or negative button of an alert was clicked.
 */
package com.selbero.azimov.otto;

import com.selbero.azimov.controllers.DialogController;

public class AlertClicked {

    public enum Type {
        POSITIVE,
        NEGATIVE
    }

    public final Type type;

    public AlertClicked(Type type, DialogController.Action action) {
        this.type = type;
    }
}
