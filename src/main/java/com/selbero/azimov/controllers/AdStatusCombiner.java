/*
 * A stateless singleton RxJava BiFunction that passes each time value and active flag to
 * AdController.recordStatus, then emits the flag unchanged.
 */
package com.selbero.azimov.controllers;

import io.reactivex.functions.BiFunction;

public final class AdStatusCombiner implements BiFunction<Long, Boolean, Boolean> {

    public static final AdStatusCombiner INSTANCE = new AdStatusCombiner();

    private AdStatusCombiner() {
    }

    @Override
    public final Boolean apply(Long now, Boolean active) {
        AdController.recordStatus(now, active);
        return active;
    }
}
