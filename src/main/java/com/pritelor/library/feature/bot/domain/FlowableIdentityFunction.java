/*
 * Stateless singleton, reachable only through INSTANCE because the constructor is private. apply
 * hands its argument straight back through DefaultQueryBotUseCase.toPublisher, which lets the
 * flatMap in sendQuery emit the inner streams of the one queryResponses stream.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * Function returning each flowable unchanged as a publisher, used to flatten nested flowables.
 */
public final class FlowableIdentityFunction implements Function<Flowable<Flowable<DomainBotMessage>>, Publisher<Flowable<DomainBotMessage>>> {

    public static final FlowableIdentityFunction INSTANCE = new FlowableIdentityFunction();

    private FlowableIdentityFunction(){}

    @Override
    public Publisher<Flowable<DomainBotMessage>> apply(Flowable<Flowable<DomainBotMessage>> flowable) throws Exception {
        return DefaultQueryBotUseCase.toPublisher(flowable);
    }
}
