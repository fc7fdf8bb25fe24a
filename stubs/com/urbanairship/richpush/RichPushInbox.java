// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the message inbox; no message server is here, so a message comes in with the push that announces it (its alert is the message's page) and a fetch fails.
package com.urbanairship.richpush;

import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RichPushInbox {
    private final List<RichPushMessage> messages = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final RichPushUser user = new RichPushUser();

    public interface Listener {
        void onInboxUpdated();
    }

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public RichPushUser getUser() {
        return user;
    }

    /** The messages, in the order stored. */
    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The message with this id, or null. */
    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized int getUnreadCount() {
        int unread = 0;
        for (RichPushMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /** Takes in the message a push announces (its _uamid), titled by the push, and tells the listeners. */
    public void receive(PushMessage push) {
        String id = push.getRichPushMessageId();
        synchronized (this) {
            if (id == null || getMessage(id) != null) {
                return;
            }
            String title = push.getTitle() != null ? push.getTitle() : push.getAlert();
            messages.add(new RichPushMessage(id, title, push.getPushBundle(), new Date(), null, push.getAlert()));
        }
        for (Listener listener : listeners) {
            listener.onInboxUpdated();
        }
    }

    /** There is no message server to fetch from: the callback is told the fetch failed. */
    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }
}
