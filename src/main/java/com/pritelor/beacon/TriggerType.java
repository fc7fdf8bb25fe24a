package com.pritelor.beacon;

/**
 * What a beacon visit or beacon action reacts to: coming in range, leaving it, or staying.
 */
public enum TriggerType {
    ARRIVAL, DEPARTURE, DWELL
}
