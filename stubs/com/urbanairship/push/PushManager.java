// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): keeps the device's tags and push setting, and hands arriving pushes to the listeners.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private final Set<String> tags = new HashSet<>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private NotificationListener notificationListener;
    private boolean userNotificationsEnabled;

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public synchronized void setTags(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    synchronized void applyTagChanges(boolean clear, Set<String> add, Set<String> remove) {
        if (clear) {
            tags.clear();
        }
        tags.addAll(add);
        tags.removeAll(remove);
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /** Null: no channel is ever registered with the push service here. */
    public String getChannelId() {
        return null;
    }

    /** Null: no push provider hands out a token here. */
    public String getRegistrationToken() {
        return null;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    /** The app's listener, told when the user opens one of the SDK's notifications. */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    /** Hands an arriving push to every push listener; no notification is posted here. */
    public void deliverPush(PushMessage message) {
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, false);
        }
    }
}
