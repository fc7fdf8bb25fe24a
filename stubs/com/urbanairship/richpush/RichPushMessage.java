// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): one inbox message, with its page.
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class RichPushMessage {
    private final String messageId;
    private final String title;
    private final Bundle extras;
    private final Date sentDate;
    private final Date expirationDate;
    private final String body;
    private boolean read;
    private boolean deleted;

    public RichPushMessage(String messageId, String title, Bundle extras, Date sentDate, Date expirationDate, String body) {
        this.messageId = messageId;
        this.title = title;
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
        this.sentDate = sentDate;
        this.expirationDate = expirationDate;
        this.body = body;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtras() {
        return new Bundle(extras);
    }

    public Date getSentDate() {
        return sentDate;
    }

    /** Null when the message does not expire. */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /** The message's page (HTML). */
    public String getBody() {
        return body;
    }

    public synchronized boolean isRead() {
        return read;
    }

    public synchronized boolean isDeleted() {
        return deleted;
    }

    public synchronized void markRead() {
        read = true;
    }

    public synchronized void markUnread() {
        read = false;
    }
}
