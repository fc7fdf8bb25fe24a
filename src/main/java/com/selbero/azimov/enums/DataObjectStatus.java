package com.selbero.azimov.enums;

/**
 * How an item with an access restriction is shown: usable, greyed out, or hidden. The column value
 * is what the Allowed table stores for it.
 */
public enum DataObjectStatus {
    enabled(1),
    disabled(0),
    invisible(-1);

    public final int dbColumnValue;

    DataObjectStatus(int columnValue) {
        this.dbColumnValue = columnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
