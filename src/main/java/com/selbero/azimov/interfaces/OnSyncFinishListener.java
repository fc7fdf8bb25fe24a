/*
 * Callback that reports the end of a sync with a request-success flag and an integer HTTP code.
 */
package com.selbero.azimov.interfaces;

public interface OnSyncFinishListener {

    void onSyncFinish(boolean requestSuccessful, int httpCode);
}
