/*
 * Gson model of one broadcast event as the server returns it, mapping JSON keys such as
 * organizationId and body onto fields with other names. Getters expose the raw values and convert
 * the creation time from seconds to a Date. They also classify the event type: type IDs 1004 and
 * 1005 count as check-ins, and only 1005 counts as a drill.
 */
package com.dorralio.livesafesdk.broadcast;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.location.LatLng;
import com.dorralio.livesafesdk.tip.TipType;

import java.util.Date;

public final class Broadcast {

    public final static transient int BROADCAST_CHECKIN_TYPE_ID = 1004;
    public final static transient int BROADCAST_CHECKIN_DRILL_TYPE_ID = 1005;
    public final static transient int NOTIFICATION_TYPE_CHECK_IN = 150;
    public final static transient int NOTIFICATION_TYPE_CHECK_IN_DRILL = 160;
    /**
     * Intent extra key under which both broadcast activities pass and read the event ID.
     */
    public final static transient String BROADCAST_EVENT_ID = "broadcastEventId";

    @SerializedName("organizationId")
    private int orgId;

    @SerializedName("eventId")
    private int eventId;

    @SerializedName("organizationName")
    private String sender;

    @SerializedName("eventTypeId")
    private TipType type;

    @SerializedName("dateCreated")
    private long dateCreatedInSeconds;

    @SerializedName("body")
    private String details;

    @SerializedName("location")
    private LatLng latLng;

    @SerializedName("checkinResponse")
    private CheckInResponse checkInResponse;

    public CheckInResponse getCheckInResponse() {
        return checkInResponse;
    }

    public Date getDateCreated() {
        // The long field is multiplied as a long, so 1,700,000,000 seconds becomes
        // 1,700,000,000,000 ms without int overflow; each call returns a new Date.
        return new Date(dateCreatedInSeconds*1000);
    }

    public String getDetails() {
        return details;
    }

    public int getEventId() {
        return eventId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getSender() {
        return sender;
    }

    public TipType getType() {
        return type;
    }

    public boolean isCheckIn() {
        return type != null && (type.getValue() == BROADCAST_CHECKIN_DRILL_TYPE_ID ||
                type.getValue() == BROADCAST_CHECKIN_TYPE_ID);
    }

    public boolean isDrill() {
        // A null type yields false here and in isCheckIn rather than throwing.
        return type != null && type.getValue() == BROADCAST_CHECKIN_DRILL_TYPE_ID;
    }
}
