package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * Each returned outer Flowable emits message streams: first the pending message with its update,
 * then one stream per saved remote message. The same streams are relayed to getMessageStream,
 * where errors are logged instead of ending it.
 */
public interface QueryBotUseCase {

    /**
     * Submits a query to the service
     * @param senderGuid the guid of the person submitting the query
     * @param bot the bot to query
     * @param query the query which they want to submit
     * @return a flowable which executes the query when subscribed
     */
    Flowable<Flowable<DomainBotMessage>> sendQuery(String senderGuid, Bot bot, String query);

    /**
     * Tries to send a query again, given a reference to the query
     * @param senderGuid the guid of the person submitting the query
     * @param bot the bot
     * @param messageGuid the guid of the message
     * @return a publisher which executes the query when subscribed
     */
    Flowable<Flowable<DomainBotMessage>> retryQuery(String senderGuid, Bot bot, String messageGuid);

    /**
     * Returns an observable stream of all the message events from sent queries
     * @return a replay subject
     */
    Observable<Flowable<DomainBotMessage>> getMessageStream();

}
