/*
 * Adapts a DoLogin action to a finish callback: onFinish executes the stored action whatever the
 * success value, null included.
 */
package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.otto.DoLogin;

public final class LoginResultListener implements OnFinishListener {
    private final DoLogin login;

    public LoginResultListener(DoLogin action) {
        this.login = action;
    }

    @Override
    public final void onFinish(Boolean success) {
        this.login.execute();
    }
}
