package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Default no-op lifecycle callbacks for a LifeCycleObserver
 */
public final class LifeCycleDispatcher {

    /**
     * This always reports no pending work, and every other method here does nothing, so
     * dispatching through this class leaves the observer untouched.
     */
    public static boolean dispatchHasPending(LifeCycleObserver observer) {
        return false;
    }

    public static void dispatchStart(LifeCycleObserver observer) {
    }

    public static void dispatchStop(LifeCycleObserver observer) {
    }

    public static void dispatchRestoreState(LifeCycleObserver observer, Bundle savedState) {
    }

    public static void dispatchCreate(LifeCycleObserver observer, Bundle savedInstanceState) {
    }

    public static void dispatchResume(LifeCycleObserver observer) {
    }

    public static void dispatchPause(LifeCycleObserver observer) {
    }

    public static void dispatchDestroy(LifeCycleObserver observer) {
    }

    public static void dispatchDestroyView(LifeCycleObserver observer) {
    }

    public static void dispatchSaveState(LifeCycleObserver observer, Bundle outState) {
    }
}
