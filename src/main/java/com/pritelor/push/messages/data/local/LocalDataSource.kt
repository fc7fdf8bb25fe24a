/*
 * Declares the stored message-list and unread-count streams that the repository forwards
 * unchanged.
 */
package com.pritelor.push.messages.data.local

import com.pritelor.push.messages.data.model.Message

import io.reactivex.Flowable

interface LocalDataSource {

    val messages: Flowable<List<Message>>

    val unreadCount: Flowable<Int>

}
