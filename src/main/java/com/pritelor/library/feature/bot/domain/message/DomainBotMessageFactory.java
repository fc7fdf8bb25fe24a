/*
 * Contract for turning one API bot message into a stream of domain bot messages.
 */
package com.pritelor.library.feature.bot.domain.message;

import com.pritelor.library.feature.bot.data.BotMessage;

import io.reactivex.Flowable;

public interface DomainBotMessageFactory {

    Flowable<DomainBotMessage> createMessage(BotMessage apiMessage);

}
