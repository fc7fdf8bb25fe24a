package com.selbero.azimov.util.alert;

/**
 * Simple alert builder
 */
public interface IAlertBuilder {

    /**
     * INDEFINITE keeps a snackbar up until dismissed; the toast builder treats it as LONG.
     */
    enum Duration {
        SHORT,
        LONG,
        INDEFINITE
    }

    IAlertBuilder setText(String text);

    // Provide a string resource, convenience for setText(String)
    IAlertBuilder setText(int stringRes);

    IAlertBuilder setDuration(Duration duration);

    void show();
}
