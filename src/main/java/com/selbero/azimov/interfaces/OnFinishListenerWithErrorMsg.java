/*
 * Callback that reports a finished operation's success together with an error message string.
 */
package com.selbero.azimov.interfaces;

public interface OnFinishListenerWithErrorMsg {

    void onFinishWithError(Boolean success, String error);
}
