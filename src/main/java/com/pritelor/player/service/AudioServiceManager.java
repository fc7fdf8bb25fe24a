package com.pritelor.player.service;

import android.app.Service;

/**
 * Manages audio services.
 */
public interface AudioServiceManager {

    // Basic Event Listener interface.
    interface EventListener {

        /**
         * Fired when a service with the given class has started
         *
         * @param serviceClass - the service class
         */
        void onServiceStarted(Class<? extends Service> serviceClass);

        /**
         * Fired when a service with the given class has stopped
         *
         * @param serviceClass - the service class
         */
        void onServiceStopped(Class<? extends Service> serviceClass);
    }

    /**
     * Stops the current active service
     */
    void stopService();

    /**
     * Returns the current service class
     */
    Class<? extends Service> getCurrentServiceClass();

    /**
     * Adds the given event listener
     *
     * @param listener - the listener to add
     */
    void addEventListener(EventListener listener);

    /**
     * Removes the given event listener
     *
     * @param listener - the listener to remove
     */
    void removeEventListener(EventListener listener);
}
