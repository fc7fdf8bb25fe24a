/*
 * An untyped RxJava Function that casts each element to DomainBotMessage and returns it unchanged.
 * The presenter uses it to turn raw-typed message streams into wildcard-typed ones.
 */
package com.pritelor.library.feature.bot.view;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.functions.Function;

public final class PassThroughMessageFunction implements Function {

    public static final PassThroughMessageFunction INSTANCE = new PassThroughMessageFunction();

    private PassThroughMessageFunction() {}

    @Override
    public final Object apply(final Object o) throws Exception {
        return (DomainBotMessage<?>) o;
    }
}
