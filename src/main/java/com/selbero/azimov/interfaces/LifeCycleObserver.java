package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * The life cycle observer
 */
public interface LifeCycleObserver {

    /**
     * On view create
     */
    void onCreate();

    /**
     * View state restore
     *
     * @param savedInstanceState the instance state
     */
    void onRestore(Bundle savedInstanceState);

    /**
     * On start
     */
    void onStart();

    /**
     * On save instance
     *
     * @param outState the state
     */
    void onSave(Bundle outState);

    /**
     * On save instance state
     *
     * @param outState the saved instance state
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * On resume
     */
    void onResume();

    /**
     * On stop
     */
    void onStop();

    /**
     * On restart
     */
    void onRestart();

    /**
     * On back
     *
     * @return true if it processed the back
     */
    boolean handleBack();

    /**
     * On destroy
     */
    void onDestroy();

    /**
     * View states
     */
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
