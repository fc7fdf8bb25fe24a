/*
 * Generic callback that reports success together with a result of the caller-chosen type T.
 */
package com.selbero.azimov.interfaces;

public interface OnFinishResultListener<T> {

    void onFinishResult(Boolean success, T result);
}
