/*
 * Turns the repository's message stream into an Observable of only those messages that are neither
 * deleted nor expired.
 */
package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.messages.data.model.Message

import io.reactivex.Observable

/**
 * Default implementation of [AllMessageUseCase].
 */
open class DefaultAllMessageUseCase(

    private val repository: PushMessageRepository,

    private val currentTime: Long = System.currentTimeMillis()

) : AllMessageUseCase {

    /**
     * The time checked against is fixed when the object is built, and expiry must be strictly
     * later, so a message expiring at exactly that instant is dropped.
     */
    override val allMessages: Observable<List<Message>>
        get() = repository.messages
            .map { messages ->
                messages.filter { message ->
                    // filter out expired or deleted messages
                    !message.deleted && message.expiry.let { expiry -> expiry == null || expiry.time > currentTime }
                }
            }
            .toObservable()

}
