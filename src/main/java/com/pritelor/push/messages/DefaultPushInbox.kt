package com.pritelor.push.messages

import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.messages.domain.AllMessageUseCase
import com.pritelor.push.messages.domain.DefaultAllMessageUseCase
import com.pritelor.push.messages.domain.DefaultSortMessagesUseCase
import com.pritelor.push.messages.domain.DefaultUnreadMessageCountUseCase
import com.pritelor.push.messages.domain.SortMessagesUseCase
import com.pritelor.push.messages.domain.UnreadMessageCountUseCase

/**
 * Builds the use cases over the repository that the push SDK's inbox supplies. Each read builds
 * a new use case, so the message list is filtered against the time of that read.
 */
abstract class DefaultPushInbox : PushInbox {

    abstract fun messageRepository(): PushMessageRepository

    override val allMessageUseCase: AllMessageUseCase
        get() = DefaultAllMessageUseCase(messageRepository())

    override val sortMessagesUseCase: SortMessagesUseCase by lazy { DefaultSortMessagesUseCase() }

    override val unreadMessageCountUseCase: UnreadMessageCountUseCase
        get() = DefaultUnreadMessageCountUseCase(messageRepository())
}
