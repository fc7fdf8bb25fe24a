package com.pritelor.multievent.domain;

/**
 * Simple wrapper for the primitive event sort type.
 */
public class EventSort {

    /**
     * 1 is distance, 2 is alphabetical and 3 is date. Other values fall back to the factory
     * defaults.
     */
    private final int type;

    public EventSort(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
