/*
 * Exposes the inbox's three use cases as properties; DefaultPushInbox builds them over a message
 * repository.
 */
package com.pritelor.push.messages

import com.pritelor.push.messages.domain.AllMessageUseCase
import com.pritelor.push.messages.domain.SortMessagesUseCase
import com.pritelor.push.messages.domain.UnreadMessageCountUseCase

/**
 * The rich-message inbox's use cases.
 */
interface PushInbox {

    val allMessageUseCase: AllMessageUseCase

    val sortMessagesUseCase: SortMessagesUseCase

    val unreadMessageCountUseCase: UnreadMessageCountUseCase
}
