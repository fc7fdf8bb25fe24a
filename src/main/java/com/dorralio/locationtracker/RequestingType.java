package com.dorralio.locationtracker;

/**
 * The tracking mode, stored in preferences by its value.
 */
public enum RequestingType {
    DEAD(0),
    PASSIVE(1),
    ACTIVE(2);

    private final int value;

    RequestingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value maps to DEAD.
     */
    public static RequestingType from(int value) {
        for (RequestingType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEAD;
    }
}
