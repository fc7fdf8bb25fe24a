package com.selbero.azimov.controllers;

import com.selbero.azimov.listeners.DataUpdateListener;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the synchronization and display of social messages.
 * Maintains a list of SocialMessage stored in an instance of SocialMessageStore.
 * Sends requests to SocialMessageApi to sync/fetch messages.
 */
public class SocialMessageController {

    /**
     * Replaced as a whole on the main thread, never mutated in place.
     */
    List<SocialMessage> messages = new ArrayList<>();
    private final DataUpdateListener updateListener;
    private SocialMessageApi api;
    private SocialMessageStore store;
    private Thread syncThread;
    /**
     * Starts at -1 so the first reloadOnStoreChange loads, unless the store itself reports -1.
     */
    private int lastStoredCount = -1;
    private String searchQuery = null;


    /**
     * Build the controller
     *
     * @param listener the callback used to notify the data has updated
     */
    public SocialMessageController(DataUpdateListener listener) {
        updateListener = listener;
        api = SocialMessageApi.getInstance();
        store = new SocialMessageStore();
    }

    /**
     * Refresh the social messages
     */
    public void refresh() {
        // A null nextId requests the first page for the current search query.
        api.syncMessages(syncListener, searchQuery, null);
    }

    /**
     * Fetch the messages based on backing data store
     */
    public void reloadOnStoreChange() {
        // Skips reloading when the store has not changed since the last load.
        if (store.getUpdateCount() == lastStoredCount) {
            return;
        }

        // remember the last stored count
        lastStoredCount = store.getUpdateCount();

        // start a thread and fetch the content
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SocialMessage> loaded = store.getMessages();

                // set the result and notify
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped before the listener is told, so onDataUpdated sees
                        // the new data.
                        messages = loaded;
                        updateListener.onDataUpdated();
                    }
                });
            }
        });
        syncThread.start();
    }

    /**
     * Get the array of messages
     *
     * @return get the array of messages loaded
     */
    public List<SocialMessage> getMessages() {
        return messages;
    }

    /**
     * Set the search query used when loading the social messages
     *
     * @param query the search query (or hash tag) to search for
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
        // The store is filtered by the same query, so later reloads match what is synced.
        store.setHashTag(searchQuery);
    }


    /**
     * Sync the messages from the service
     */
    public void loadMessages(String nextId) {
        api.syncMessages(syncListener, searchQuery, nextId);
    }

    /**
     * A listener for a social message update/sync
     */
    private SocialMessageApi.SocialMessageSyncListener syncListener = new SocialMessageApi.SocialMessageSyncListener() {
        @Override
        public void onMessagesSynced(List<SocialMessage> newMessages) {
            // Hops to the main thread so the count check and the messages swap happen there.
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reloadOnStoreChange();
                }
            });
        }
    };


    /**
     * Check if we have any messages
     *
     * @return true if there are any messages loaded
     */
    public boolean hasMessages() {
        return !messages.isEmpty();
    }

}
