package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * Store access for bot messages. In the default implementation, getMessages fails stale pending
 * messages before emitting them, updateMessage upserts, and getMessagesByKey goes through the
 * store's removeByGuid. Every result is converted from the stored BotMessage.
 */
public  interface MessageBotUseCase {

    /**
     * Returns a flowable which emits all the messages for a bot from the message store
     * and the bot store.
     *
     * @param senderId the ID of the sender to retrieve messages for
     * @param bot the bot
     * @return the flowable which will return all the messages
     */
    Flowable<DomainBotMessage> getMessages(String senderId, Bot bot, boolean latestFirst);

    /**
     * Returns a flowable with the saved message
     *
     * @param message the message to save
     * @return a flowable that will emit the stored message.
     */
    Flowable<DomainBotMessage> saveMessage(final DomainBotMessage message);

    /**
     * Return a maybe with the latest message given a bot.
     * @param bot the bot
     * @return the domain message, or maybe.empty().
     */
    Maybe<DomainBotMessage> getLatestMessage(Bot bot);

    /**
     * Update a message in the store.
     * @param message the message to update
     * @return the stored version after the update
     */
    Flowable<DomainBotMessage> updateMessage(final DomainBotMessage message);

    /**
     * Get domain messages by key
     * @param key the message key
     * @return the flowable emitting all messages with this key
     */
    Flowable<DomainBotMessage> getMessagesByKey(String key);

}
