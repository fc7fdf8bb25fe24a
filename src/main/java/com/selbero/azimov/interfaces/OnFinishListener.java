package com.selbero.azimov.interfaces;

/**
 * finished is a boxed Boolean, so implementations may receive null.
 */
public interface OnFinishListener {
    /**
     * Triggered on finish
     */
    void onFinish(Boolean finished);
}
