package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * The life cycle observer. Every callback does nothing unless the implementer overrides it (the
 * LifeCycleDispatcher calls stand for these defaults).
 */
public interface LifeCycleObserver {

    /**
     * On view create
     */
    default void onCreate() {
    }

    /**
     * View state restore
     *
     * @param savedInstanceState the instance state
     */
    default void onRestore(Bundle savedInstanceState) {
    }

    /**
     * On start
     */
    default void onStart() {
    }

    /**
     * On save instance
     *
     * @param outState the state
     */
    default void onSave(Bundle outState) {
    }

    /**
     * On save instance state
     *
     * @param outState the saved instance state
     */
    default void onSaveInstanceState(Bundle outState) {
    }

    /**
     * On resume
     */
    default void onResume() {
    }

    /**
     * On stop
     */
    default void onStop() {
    }

    /**
     * On restart
     */
    default void onRestart() {
    }

    /**
     * On back
     *
     * @return true if it processed the back
     */
    default boolean handleBack() {
        return false;
    }

    /**
     * On destroy
     */
    default void onDestroy() {
    }

    /**
     * View states
     */
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onPause() {
    }

    default void onDestroyView() {
    }

    default void onRefresh() {
    }

    default void onSaveState(Bundle outState) {
    }

    default void onRestoreState(Bundle savedInstanceState) {
    }

    default boolean hasPending() {
        return false;
    }

    enum ViewStates {
        /**
         * Names the lifecycle steps as values. The names are lowercase, so valueOf needs the exact
         * lowercase text.
         */
        create,
        restore,
        save,
        stop,
        start,
        restart,
        back,
        resume,
        pause,
        destroy
    }

}
