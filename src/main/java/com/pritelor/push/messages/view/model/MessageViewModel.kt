/*
 * Gives read-only message fields for the inbox list; every field except read state may be null.
 */
package com.pritelor.push.messages.view.model

import java.util.Date

interface MessageViewModel : PushInboxViewModel {
    fun getId(): String?

    fun getTitle(): String?

    fun getDescription(): String?

    fun getTimeSent(): Date?

    fun isRead(): Boolean
}
