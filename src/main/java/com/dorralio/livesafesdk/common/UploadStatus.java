package com.dorralio.livesafesdk.common;

/**
 * Upload state of a tip, chat or media row, stored in the tables by its value.
 */
public enum UploadStatus {
    QUEUED(0),
    IN_PROGRESS(1),
    SUCCEEDED(2),
    FAILED(3);

    private final int value;

    UploadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value maps to QUEUED, so this never returns null.
     */
    public static UploadStatus from(int value) {
        for (UploadStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return QUEUED;
    }
}
