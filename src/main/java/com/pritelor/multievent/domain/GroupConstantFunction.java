package com.pritelor.multievent.domain;

import io.reactivex.functions.Function;

/**
 * Maps every element to the same fixed {@link EventGroup}.
 */
public final class GroupConstantFunction implements Function {

    private final EventGroup group;

    public GroupConstantFunction(EventGroup group) {
        this.group = group;
    }

    @Override
    public final Object apply(Object object) throws Exception {
        // The input is ignored, so every event maps to the same group and the events end up
        // together.
        return group;
    }
}
