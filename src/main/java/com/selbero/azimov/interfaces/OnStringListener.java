/*
 * Callback that delivers a string result along with a success flag and a force flag.
 */
package com.selbero.azimov.interfaces;

public interface OnStringListener {

    void onStringResult(boolean success, String result, boolean force);
}
