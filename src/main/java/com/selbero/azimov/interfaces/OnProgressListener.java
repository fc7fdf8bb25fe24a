/*
 * Callback that reports progress as a current value against a maximum, both long.
 */
package com.selbero.azimov.interfaces;

public interface OnProgressListener {

    void onProgress(long current, long max);
}
