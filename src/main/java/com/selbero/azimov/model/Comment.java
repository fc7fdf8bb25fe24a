package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.PSNMessage;

import java.util.Date;

/**
 * Container for comment from the PSN
 */
public class Comment implements PSNMessage {

    /**
     * The getAttendee* accessors dereference this, so it must be non-null before they are called.
     */
    private Attendee attendee;
    private String text;
    private String uuid;
    private String status;
    private boolean anonymous;
    private Date date;
    private boolean synced;
    private final String parentUuid;
	private final boolean visible;

    /**
     * Constructor
     *
     * @param uuid The uuid of the comment
     * @param text The text of the comment
     * @param status The status of the comment
     * @param attendee The attendee who made the comment
     * @param anonymous Is the comment anonymous?
     * @param date Data comment posted
     */
    public Comment(String uuid, String text, String status, Attendee attendee, boolean anonymous, Date date, boolean synced, String parentUuid, boolean visible) {
        // parentUuid and visible are final. The other fields have no setters here, so all values keep
        // what was passed in.
        this.uuid = uuid;
        this.text = text;
        this.status = status;
        this.attendee = attendee;
        this.anonymous = anonymous;
        this.date = date;
        this.synced = synced;
        this.parentUuid = parentUuid;
        this.visible = visible;
    }

    /**
     * The text reported to PSNMessage is the comment text, not the attendee's name.
     */
    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public Date getSentDate() {
        return date;
    }

	public long getAttendeeId()
	{
		return attendee.getSerial();
	}
    public String getAttendeeCompany() {
    	return attendee.getSubtitle();
    }
    public String getAttendeePictureUrl() {
    	return attendee.getPictureUrl();
    }
    public String getAttendeeName() {
    	return attendee.name();
    }
    public String getParentUuid() {
        return parentUuid;
    }
    public String getStatus() {
        return status;
    }
    public boolean isAnonymous() {
        return anonymous;
    }
    public boolean isSynced() {
        return synced;
    }
    /**
     * Answers whether the comment is visible.
     *
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }
}
