package com.selbero.azimov.enums;

/**
 * How an item with an access restriction is shown: usable, greyed out, or hidden. The column value
 * is what the Allowed table stores for it.
 */
public enum DataObjectStatus {
    enabled(1),
    disabled(0),
    invisible(-1);

    private final int columnValue;

    DataObjectStatus(int columnValue) {
        this.columnValue = columnValue;
    }

    public int getColumnValue() {
        return columnValue;
    }
}
