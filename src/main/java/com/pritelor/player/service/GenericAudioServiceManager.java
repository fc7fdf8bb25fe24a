/*
 * Tracks which audio service is running and stops it on request, driven by local broadcasts. A
 * started service announces its class name; the receiver resolves it by reflection, keeps it only
 * if it is a Service subclass, records it and tells the listeners. A stop broadcast or a direct
 * stopService call takes and clears the recorded class, stops that service through the context and
 * tells the listeners, and does nothing if no class is recorded. Listeners sit in a copy-on-write
 * set, so adding or removing one during a notification does not affect the loop in progress.
 */
package com.pritelor.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implementation of the Audio Service Manager
 */
public class GenericAudioServiceManager implements AudioServiceManager {

    // Data
    private final Context context;

    // Sets
    private final CopyOnWriteArraySet<EventListener> listeners;

    // Current Service
    @Nullable
    private Class<? extends Service> currentServiceClass;

    /**
     * The receiver is registered here, so broadcasts sent before this manager is constructed are
     * not seen.
     */
    public GenericAudioServiceManager(Context context) {

        // Context
        this.context = context;

        // Listeners
        listeners = new CopyOnWriteArraySet<>();
        currentServiceClass = null;

        // Manages the current service
        final IntentFilter filter = new IntentFilter("AudioServiceManager.action.ON_SERVICE_STARTED");
        filter.addAction("AudioServiceManager.action.STOP_SERVICE");

        final BroadcastReceiver serviceBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {

                    switch (intent.getAction()) {
                        case "AudioServiceManager.action.ON_SERVICE_STARTED": {
                            // Fetch class
                            final String className = intent.getStringExtra("AudioServiceManager.extra.SERVICE_CLASS");
                            Class<?> clazz = null;

                            // Find class
                            try {
                                clazz = Class.forName(className);
                                // A class that loads but is not a Service is dropped, so the
                                // unchecked casts below only ever see Service subclasses.
                                if (!Service.class.isAssignableFrom(clazz)) {
                                    clazz = null;
                                }
                            } catch (ClassNotFoundException e) {
                                // A lookup failure is only logged; the recorded class and the
                                // listeners are left untouched.
                                Log.error("GenericAudioServiceManager", "onReceive: class not found: " + e.getMessage());
                            }

                            // Found the class, notify.
                            if (clazz != null) {
                                // Set Current Service
                                setCurrentServiceClass((Class<Service>) clazz);

                                // Notify service listeners.
                                notifyServiceStarted((Class<Service>) clazz);
                            }
                            break;
                        }

                        // Stops whatever class was recorded, not a class named in the broadcast.
                        case "AudioServiceManager.action.STOP_SERVICE": {
                            stopService();
                            break;
                        }

                    }
                }
            }
        };

        // Register to local broadcast manager
        LocalBroadcastManager.getInstance(this.context).registerReceiver(serviceBroadcastReceiver, filter);
    }

    /**
     * Notifies the listeners
     *
     * @param serviceClazz - the class of the service
     */
    private void notifyServiceStarted(Class<? extends Service> serviceClazz) {
        if (serviceClazz != null) {
            for (EventListener listener : listeners) {
                listener.onServiceStarted(serviceClazz);
            }
        }
    }

    /**
     * Method to set the new service class
     *
     * @param serviceClass - the class of the service
     */
    private synchronized void setCurrentServiceClass(Class<? extends Service> serviceClass) {
        // Synchronized like the getter and the take-and-clear in stopService, so the recorded
        // class is read and replaced under one lock.
        this.currentServiceClass = serviceClass;
    }

    /**
     * Notifies the listeners
     *
     * @param serviceClazz - the class of the service
     */
    public void notifyServiceStopped(Class<? extends Service> serviceClazz) {
        if (serviceClazz != null) {
            for (EventListener listener : listeners) {
                listener.onServiceStopped(serviceClazz);
            }
        }
    }

    @Override
    public synchronized Class<? extends Service> getCurrentServiceClass() {
        return currentServiceClass;
    }

    @Override
    public void stopService() {
        // Taking and clearing under the lock and checking for null makes a second stop a no-op.
        Class<? extends Service> serviceClass;
        synchronized (this) {
            serviceClass = currentServiceClass;
            currentServiceClass = null;
        }
        // A second stop, or a stop before any start broadcast, finds null and does nothing.
        if (serviceClass != null) {

            // Stop
            context.stopService(new Intent(Controller.getAppContext(), serviceClass));

            // Notify
            notifyServiceStopped(serviceClass);
        }
    }

    @Override
    public void addEventListener(EventListener listener) {
        // The set ignores a listener that is already present, so each listener is notified once
        // per event.
        this.listeners.add(listener);
    }

    @Override
    public void removeEventListener(EventListener listener) {
        // Removing a listener that was never added leaves the set unchanged.
        this.listeners.remove(listener);
    }
}
