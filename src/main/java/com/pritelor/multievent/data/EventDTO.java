/*
 * Holds one event as an immutable value: all state is copied once from a mutable Fields holder and
 * after that only read through getters. The constructor rejects a holder that lacks the id, start,
 * end or time zone, so those getters never return null on a built object, while every other object
 * field may be null. Start and end are zoned date-times, and the deprecated legacy getters convert
 * them to Date for code that still needs that type.
 */
package com.pritelor.multievent.data;

import java.util.Date;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class EventDTO {

    private final String id;
    private final String title;
    private final ZonedDateTime startDateTime;
    private final ZonedDateTime endDateTime;
    /**
     * Stored on its own beside the start and end values; the constructor requires it but does not
     * compare it with their zones.
     */
    private final ZoneId timeZone;
    private final String city;
    private final String country;
    /**
     * Coordinates are primitives, so a value left unset in Fields arrives as 0.0, not null.
     */
    private final double latitude;
    private final double longitude;
    private final String pictureUrl;
    private final String pictureThumb;
    private final String description;
    private final String website;
    private final String venue;
    private final boolean active;
    private final String originalId;
    private final String originalCode;
    private final String registrationLink;
    private final String backgroundImageUrl;
    private final String passwordResetPageUrl;
    private final String authUrl;
    private final String authToken;
    private final boolean loginRequired;
    private final String extra;
    private final boolean magicLinkEnabled;
    /**
     * A separate Date copied as given from Fields; it is not derived from startDateTime.
     */
    private final Date date;
    private final boolean featured;

    EventDTO(Fields fields) {
        // Only these four fields are checked; a missing title or city is accepted and stored as
        // null.
        if (fields.id == null ||
                fields.startDateTime == null ||
                fields.endDateTime == null ||
                fields.timeZone == null) {
            // Thrown before any field is assigned, so no partly built object escapes.
            throw new IllegalArgumentException("Fields object contains null parameters that should be non-null");
        }

        this.id = fields.id;
        this.title = fields.title;
        this.startDateTime = fields.startDateTime;
        this.endDateTime = fields.endDateTime;
        this.timeZone = fields.timeZone;
        this.city = fields.city;
        this.country = fields.country;
        this.latitude = fields.latitude;
        this.longitude = fields.longitude;
        this.pictureUrl = fields.pictureUrl;
        this.pictureThumb = fields.pictureThumb;
        this.description = fields.description;
        this.website = fields.website;
        this.venue = fields.venue;
        this.active = fields.active;
        this.originalId = fields.originalId;
        this.originalCode = fields.originalCode;
        this.registrationLink = fields.registrationLink;
        this.backgroundImageUrl = fields.backgroundImageUrl;
        this.passwordResetPageUrl = fields.passwordResetPageUrl;
        this.authUrl = fields.authUrl;
        this.authToken = fields.authToken;
        this.loginRequired = fields.loginRequired;
        this.extra = fields.extra;
        this.magicLinkEnabled = fields.magicLinkEnabled;
        this.date = fields.date;
        this.featured = fields.featured;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isMagicLinkEnabled() {
        return magicLinkEnabled;
    }

    /**
     * Returns the stored Date object itself, not a copy.
     */
    public Date getDate() {
        return date;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Start date as a legacy Date object.
     *
     * @return Legacy Date object.
     */
    @Deprecated
    public Date getStartDateLegacy() {
        // Converts through the instant, so the zone is dropped: a start of 10:00 at +02:00 and one
        // of 08:00 at UTC give the same Date.
        return new Date(startDateTime.toInstant().toEpochMilli());
    }

    public ZonedDateTime getStartDateTime() {
        return startDateTime;
    }

    public String getExtra() {
        return extra;
    }

    public String getId() {
        return id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRegistrationLink() {
        return registrationLink;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getPasswordResetPageUrl() {
        return passwordResetPageUrl;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    /**
     * End date as a legacy Date object.
     *
     * @return legacy Date object.
     */
    @Deprecated
    public Date getEndDateLegacy() {
        // Same instant-based conversion as the start; only the point in time survives.
        return new Date(endDateTime.toInstant().toEpochMilli());
    }

    public ZonedDateTime getEndDateTime() {
        return endDateTime;
    }

    public String getPictureThumb() {
        return pictureThumb;
    }

    public ZoneId getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public String getVenue() {
        return venue;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Mutable package-private holder; fields left unset keep Java defaults (null for objects,
     * false for booleans, 0.0 for doubles), and the constructor copies them as they are.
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
        String pictureUrl;
        String pictureThumb;
        String description;
        String website;
        String venue;
        boolean active;
        String originalId;
        String originalCode;
        String registrationLink;
        String passwordResetPageUrl;
        String backgroundImageUrl;
        String authUrl;
        String authToken;
        boolean loginRequired;
        String extra;
        boolean magicLinkEnabled;
        Date date;
        boolean featured;
    }

}
