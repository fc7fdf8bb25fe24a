/*
 * Holds the id, name and description of an event, together with a status that starts as enabled.
 * The status is exposed as its column value, and the type name is always "event".
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.enums.DataObjectStatus;

public class EventWithRestriction {
    private final long id;
    private final String name;
    private final String description;
    private DataObjectStatus status = DataObjectStatus.enabled;

    public EventWithRestriction(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getStatusValue() {
        return status.getColumnValue();
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setStatus(DataObjectStatus status) {
        this.status = status;
    }

    public String getTypeName() {
        return "event";
    }
}
