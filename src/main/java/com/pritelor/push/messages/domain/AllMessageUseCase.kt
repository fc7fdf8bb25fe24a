package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

import io.reactivex.Observable

/**
 * Exposes messages as an Observable rather than the repository's Flowable.
 */
interface AllMessageUseCase : RichPushMessageUseCase {

    /** An observable that emits all the currently available messages. */
    val allMessages: Observable<List<Message>>

}
