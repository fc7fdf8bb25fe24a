/*
 * Exposes the local data source's message-list and unread-count streams as the repository, adding
 * no filtering or caching of its own.
 */
package com.pritelor.push.messages.data

import com.pritelor.push.messages.data.local.LocalDataSource
import com.pritelor.push.messages.data.model.Message

import io.reactivex.Flowable

open class DefaultPushMessageRepository(
    protected open val localDataSource: LocalDataSource
) : PushMessageRepository {

    override val messages: Flowable<List<Message>>
        get() = localDataSource.messages

    override val unreadCount: Flowable<Int>
        get() = localDataSource.unreadCount

}
