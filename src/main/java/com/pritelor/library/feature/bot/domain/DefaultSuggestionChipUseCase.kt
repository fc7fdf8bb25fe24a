/*
 * Turns the last message of a stream into a stream of suggestion messages, one per quick reply
 * button. Suggestions are offered only when that message has status "success", which is the value
 * DefaultBotUpdateResponseUseCase sets. The message must also come from someone other than the
 * user and carry additional content. Each suggestion is a SimpleBotMessage of type "suggestion"
 * from the system guid to the user, reusing the conversation, context and sent timestamp of the
 * source message.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentButton
import com.pritelor.library.feature.bot.domain.additionalcontent.QuickReplyContent
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe

import java.util.Calendar
import java.util.Date

class DefaultSuggestionChipUseCase(private val calendar: Calendar = Calendar.getInstance()) :
  SuggestionChipUseCase {

  private val systemGuid: String = BotUtil.getSystemKey()

  /**
   * The result is an empty Maybe if the stream is empty or any filter rejects the last message.
   * Otherwise it holds a stream that is built lazily for each subscriber.
   */
  override fun addSuggestions(
    userGuid: String,
    message: Flowable<DomainBotMessage<*>>
  ): Maybe<Flowable<DomainBotMessage<*>>> =
      message.lastElement()
          .filter { it.messageStatus == "success" }
          .filter { it.senderGuid != userGuid }
          .filter { it.additionalContent?.isNotEmpty() ?: false }
          .map { buildSuggestions(userGuid, it) }

  // Emits one suggestion message per quick reply button of the given message.
  private fun buildSuggestions(
    userGuid: String,
    message: DomainBotMessage<*>
  ): Flowable<DomainBotMessage<*>> =
      Flowable.defer {
          Flowable.create<DomainBotMessage<*>>({ emitter ->
              message.additionalContent?.filterIsInstance<QuickReplyContent>()
                  ?.flatMap { it.buttons }
                  ?.map { button: AdditionalContentButton ->
                    val time: Date = calendar.time
                    // Positional arguments follow the SimpleBotMessage order, so the time is the
                    // received timestamp, the user is the recipient and the system guid is the
                    // sender. A Calendar keeps a fixed instant until it is set, so every button
                    // gets the same time.
                    SimpleBotMessage(
                      BotUtil.computeHash(systemGuid, userGuid, time),
                      "suggestion",
                      "success",
                      null,
                      time,
                      message.sentTimestamp,
                      userGuid,
                      systemGuid,
                      button.text,
                      message.conversationId,
                      message.context,
                      null
                    )
                  }?.forEach { suggestion -> emitter.onNext(suggestion) }
              // The stream always completes, even when there is no quick reply content and nothing
              // was emitted.
              emitter.onComplete()
            }, BackpressureStrategy.BUFFER)
          }
}
