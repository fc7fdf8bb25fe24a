package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage

import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * The Maybe may hold a stream of suggestion messages derived from a message stream, and it is
 * empty when no suggestions apply.
 */
interface SuggestionChipUseCase {
  fun addSuggestions(
    userGuid: String,
    message: Flowable<DomainBotMessage<*>>
  ): Maybe<Flowable<DomainBotMessage<*>>>
}
