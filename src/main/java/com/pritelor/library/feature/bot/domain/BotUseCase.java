package com.pritelor.library.feature.bot.domain;

import io.reactivex.Flowable;

/**
 * Domain-level access to bots, built from stored data bots.
 */
public interface BotUseCase {

    /**
     * Return a flowable emitting a bot with a particular Id
     * @param id the ID of the bot
     * @return flowable emitting the bot
     */
    Flowable<Bot> getBot(long id);

}
