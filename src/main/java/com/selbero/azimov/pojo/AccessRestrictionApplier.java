/*
 * RxJava mapping step that casts each emitted item to EventWithRestriction, passes it with the
 * stored validator to DatabaseAccessRestrictionUpdater.applyRestriction, and emits that same
 * instance downstream.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;

import io.reactivex.functions.Function;

public final class AccessRestrictionApplier implements Function {
    private final AccessRestrictionValidator validator;

    public AccessRestrictionApplier(AccessRestrictionValidator accessRestrictionValidator) {
        this.validator = accessRestrictionValidator;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Any other item type throws ClassCastException, which ends the stream with an error.
        EventWithRestriction restriction = (EventWithRestriction) obj;
        DatabaseAccessRestrictionUpdater.applyRestriction(this.validator, restriction);
        return restriction;
    }
}
