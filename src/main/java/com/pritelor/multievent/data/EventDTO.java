package com.pritelor.multievent.data;

import java.util.Date;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Immutable event record built from a mutable Fields holder. id, startDateTime, endDateTime and
 * timeZone are required; every other reference field may be null.
 */
public class EventDTO {

    private final String id;
    private final String title;
    private final ZonedDateTime startDateTime;
    private final ZonedDateTime endDateTime;
    private final ZoneId timeZone;
    private final String city;
    private final String country;
    /**
     * Coordinates are primitives, so an event without a location cannot be told apart from one at
     * 0.0, 0.0.
     */
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String description;
    private final String venueName;
    private final String imageUrl;
    private final String ticketUrl;
    private final boolean free;
    private final String website;
    private final String twitterHandle;
    private final String facebookUrl;
    private final String shortName;
    private final String contactEmail;
    private final String subtitle;
    private final String code;
    private final boolean featured;
    private final String slug;
    private final boolean promoted;
    private final Date date;
    private final boolean allDay;

    EventDTO(Fields fields) {
        // Throws IllegalArgumentException if any required field is null, so the getters for those
        // four never return null.
        if (fields.id == null ||
                fields.startDateTime == null ||
                fields.endDateTime == null ||
                fields.timeZone == null) {
            throw new IllegalArgumentException("Fields object contains null parameters that should be non-null");
        }

        // References are stored as they are, not copied; the Date held here is the same mutable
        // object the Fields holder had.
        this.id = fields.id;
        this.title = fields.title;
        this.startDateTime = fields.startDateTime;
        this.endDateTime = fields.endDateTime;
        this.timeZone = fields.timeZone;
        this.city = fields.city;
        this.country = fields.country;
        this.latitude = fields.latitude;
        this.longitude = fields.longitude;
        this.address = fields.address;
        this.description = fields.description;
        this.venueName = fields.venueName;
        this.imageUrl = fields.imageUrl;
        this.ticketUrl = fields.ticketUrl;
        this.free = fields.free;
        this.website = fields.website;
        this.twitterHandle = fields.twitterHandle;
        this.facebookUrl = fields.facebookUrl;
        this.shortName = fields.shortName;
        this.contactEmail = fields.contactEmail;
        this.subtitle = fields.subtitle;
        this.code = fields.code;
        this.featured = fields.featured;
        this.slug = fields.slug;
        this.promoted = fields.promoted;
        this.date = fields.date;
        this.allDay = fields.allDay;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public Date getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getVenueName() {
        return venueName;
    }

    /**
     * Start date as a legacy Date object.
     *
     * @return Legacy Date object.
     */
    @Deprecated
    public Date getStartDateLegacy() {
        return new Date(startDateTime.toInstant().toEpochMilli());
    }

    public ZonedDateTime getStartDateTime() {
        return startDateTime;
    }

    public String getSlug() {
        return slug;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    /**
     * End date as a legacy Date object.
     *
     * @return legacy Date object.
     */
    @Deprecated
    public Date getEndDateLegacy() {
        return new Date(endDateTime.toInstant().toEpochMilli());
    }

    public ZonedDateTime getEndDateTime() {
        return endDateTime;
    }

    public String getDescription() {
        return description;
    }

    public ZoneId getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Package-private holder to fill in before calling the constructor. Unset primitives stay 0 or
     * false, and unset references stay null.
     */
    static class Fields {
        String id;
        String title;
        ZonedDateTime startDateTime;
        ZonedDateTime endDateTime;
        ZoneId timeZone;
        String city;
        String country;
        double latitude;
        double longitude;
        String address;
        String description;
        String venueName;
        String imageUrl;
        String ticketUrl;
        boolean free;
        String website;
        String twitterHandle;
        String facebookUrl;
        String contactEmail;
        String shortName;
        String subtitle;
        String code;
        boolean featured;
        String slug;
        boolean promoted;
        Date date;
        boolean allDay;
    }

}
