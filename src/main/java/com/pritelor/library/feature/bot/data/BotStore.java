/*
 * Lookups over stored bots: the bots of a package id, and a bot's messages, actions and sources,
 * each streamed as a Flowable.
 */
package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

/**
 * A datastore of populated {@link DataBot}s.
 * 
 */
public interface BotStore {

    Flowable<DataBot> getBots(final long packageId);

    Flowable<BotMessage> getMessages(final String collectionName, final long botId, final boolean sortByRank);

    Flowable<BotMessage> getMessagesOrdered(final String collectionName, final long botId, final boolean descending);

    Flowable<BotAction> getActions(final long botId);

    Flowable<BotSource> getSources(final long botId);

}
