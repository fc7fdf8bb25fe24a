package com.pritelor.push.messages.domain

import io.reactivex.Observable

interface UnreadMessageCountUseCase : RichPushMessageUseCase {

    /**
     * Emits the unread count; the default implementation turns errors into 0.
     */
    val unreadCount: Observable<Int>

}
