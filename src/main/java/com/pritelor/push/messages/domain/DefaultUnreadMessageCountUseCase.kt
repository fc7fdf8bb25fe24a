/*
 * Exposes the repository's unread count as an Observable that does not pass errors on.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.PushMessageRepository

import io.reactivex.Observable

class DefaultUnreadMessageCountUseCase(

    private val repository: PushMessageRepository

) : UnreadMessageCountUseCase {

    /**
     * After an error it emits 0 once and then completes, so later counts are not received.
     */
    override val unreadCount: Observable<Int>
        get() = repository.unreadCount
            .toObservable()
            // if anything break just return 0
            .onErrorReturn { 0 }

}
