/*
 * Raw-typed identity Function with a single shared instance, used in the date grouping to re-emit
 * each event unchanged before regrouping.
 */
package com.pritelor.multievent.domain;

import io.reactivex.functions.Function;

/**
 * Identity function that passes each event through unchanged.
 */
public final class EventDtoPassThrough implements Function {

    public static final EventDtoPassThrough INSTANCE = new EventDtoPassThrough();

    private EventDtoPassThrough() {
    }

    @Override
    public final Object apply(Object object) throws Exception {
        return object;
    }

}
