package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * A datastore for {@link DataBot}s to store their chat messages in.
 *
 */
public interface BotMessageStore {

    /**
     * Insert a bot message into the datastore.
     *
     * @param message to insert
     * @return flowable of the inserted message
     */
    Flowable<BotMessage> insert(final BotMessage message);

    /**
     * Removes the message with the given GUID and returns the deleted message.
     *
     * @param guid to remove
     * @return flowable of the removed message
     */
    Flowable<BotMessage> removeByGuid(final String guid);

    /**
     * Update or insert a bot message in the datastore.
     *
     * @param message to update or insert
     * @return flowable of the stored message
     */
    Flowable<BotMessage> upsert(final BotMessage message);

    /**
     * Emits messages sent by or to the bot; desc orders them by received time, newest first.
     */
    Flowable<BotMessage> getBotMessages(final long botId, final boolean desc);

    /**
     * Completes empty when the bot has no stored messages.
     */
    Maybe<BotMessage> getLatestMessage(final long botId);

}
