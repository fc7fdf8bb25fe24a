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
    private String title;
    private String text;
    private String pictureUrl;
    private boolean approved;
    private Date date;
    private boolean hidden;
    private final String id;
	private final boolean anonymous;

    /**
     * Constructor
     *
     * @param text The text of the comment
     * @param title The title of the comment
     * @param pictureUrl The url for the picture/icon for the comment
     * @param attendee The attendee who made the comment
     * @param approved Is the comment approved?
     * @param date Data comment posted
     */
    public Comment(String text, String title, String pictureUrl, Attendee attendee, boolean approved, Date date, boolean hidden, String id, boolean anonymous) {
        // id and anonymous are final. The other fields have no setters here, so all values keep
        // what was passed in.
        this.text = text;
        this.title = title;
        this.pictureUrl = pictureUrl;
        this.attendee = attendee;
        this.approved = approved;
        this.date = date;
        this.hidden = hidden;
        this.id = id;
        this.anonymous = anonymous;
    }

    /**
     * The sender reported to PSNMessage is the comment title, not the attendee's name.
     */
    @Override
    public String getSender() {
        return title;
    }

    @Override
    public String getBody() {
        return text;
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
    public String getAttendeeName() {
    	return attendee.name();
    }
    public String getId() {
        return id;
    }
    public String getPictureUrl() {
        return pictureUrl;
    }
    public boolean isApproved() {
        return approved;
    }
    public boolean isHidden() {
        return hidden;
    }
    /**
     * Answers whether the comment is anonymous.
     *
     * @return the anonymous
     */
    public boolean isAnonymous() {
        return anonymous;
    }
}
