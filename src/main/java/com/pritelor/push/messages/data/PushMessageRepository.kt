/*
 * Declares the message-list and unread-count streams that the use cases read.
 */
package com.pritelor.push.messages.data

import com.pritelor.push.messages.data.model.Message

import io.reactivex.Flowable

interface PushMessageRepository {

    val messages: Flowable<List<Message>>

    val unreadCount: Flowable<Int>

}
