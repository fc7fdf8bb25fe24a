/*
 * Static dispatch hooks that accept any observer and do nothing with it. The two boolean queries,
 * dispatchHasPending and dispatchBack, always return false, and every other method returns at once
 * without reading its observer or Bundle argument. Because no argument is ever dereferenced,
 * callers can route lifecycle events through these hooks even when the observer or bundle is null.
 */
package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Default no-op lifecycle callbacks for a LifeCycleObserver
 */
public final class LifeCycleDispatcher {

    public static boolean dispatchHasPending(Object observer) {
        return false;
    }

    public static boolean dispatchBack(Object observer) {
        return false;
    }

    public static void dispatchRefresh(Object observer) {
    }

    public static void dispatchOnCreate(Object observer) {
    }

    public static void dispatchStart(Object observer) {
    }

    public static void dispatchStop(Object observer) {
    }

    public static void dispatchRestart(Object observer) {
    }

    public static void dispatchRestoreState(Object observer, Bundle savedState) {
    }

    public static void dispatchCreate(Object observer, Bundle savedInstanceState) {
    }

    public static void dispatchResume(Object observer) {
    }

    public static void dispatchPause(Object observer) {
    }

    public static void dispatchDestroy(Object observer) {
    }

    public static void dispatchDestroyView(Object observer) {
    }

    public static void dispatchSaveState(Object observer, Bundle outState) {
    }
}
