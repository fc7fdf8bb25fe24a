package com.pritelor.multievent.data;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MultiEventDateUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Acts as repository for entities in the local database and is responsible for converting database
 * records to data transfer objects.
 */
class EventStore {

    private final CachePidTable cachePidTable;
    private final Context context;

    EventStore(Context context, CachePidTable cachePidTable) {
        this.context = context;
        this.cachePidTable = cachePidTable;
    }

    /**
     * Query all current events from the local database. The database cursor emitted by this query
     * will be temporary and automatically closed. Each {@link org.reactivestreams.Subscriber} will
     * read from a single active cursor: switching input to the output of this {@link Flowable} will
     * result in multiple cursors, one for each {@link org.reactivestreams.Subscriber}.
     *
     * @return a {@link Flowable} of Event entities
     */
    Flowable<EventDTO> loadEvents() {
        // defer runs the query at subscription time, so every subscriber gets a fresh cursor.
        // BUFFER is needed because the loop below never checks requested demand: rows are pushed
        // as fast as the cursor yields them.
        return Flowable.defer(() -> Flowable.<EventDTO>create(emitter -> emitEvents(emitter,
                cachePidTable.queryAllByStartTime(context)), BackpressureStrategy.BUFFER));
    }

    /**
     * Query all events from the local database. The database cursor emitted by this query
     * will be temporary and automatically closed. Each {@link org.reactivestreams.Subscriber} will
     * read from a single active cursor: switching input to the output of this {@link Flowable} will
     * result in multiple cursors, one for each {@link org.reactivestreams.Subscriber}.
     *
     * @return a {@link Flowable} of Event entities
     */
    Flowable<EventDTO> loadAllEvents() {
        // Same contract as loadEvents, but only this query is made without the context.
        return Flowable.defer(() -> Flowable.<EventDTO>create(emitter -> emitEvents(emitter,
                cachePidTable.queryRecentlyAccessed()), BackpressureStrategy.BUFFER));
    }

    /**
     * Always closes the cursor and always completes, even for a null cursor, an empty cursor or a
     * missing column. A missing column gives an empty stream, not an error.
     */
    private void emitEvents(
            final FlowableEmitter<EventDTO> emitter,
            final Cursor cursor
    ) {
        // only read out records if there is a cursor and it is not empty
        try {
            if (cursor != null && cursor.getCount() > 0)
            {
                // Every column index is resolved before the loop. A missing column therefore
                // aborts before any row is emitted, rather than partway through.
                final int idInt = cursor.getColumnIndexOrThrow("pid");

                // Read out all required and nullable columns
                final int titleInt = cursor.getColumnIndexOrThrow("title");
                final int startDateTzInt = cursor.getColumnIndexOrThrow("start_date_tz");
                final int endDateTzInt = cursor.getColumnIndexOrThrow("end_date_tz");
                final int tzInt = cursor.getColumnIndexOrThrow("tz");

                final int cityInt = cursor.getColumnIndexOrThrow("city");
                final int countryInt = cursor.getColumnIndexOrThrow("country");
                final int latInt = cursor.getColumnIndexOrThrow("gps_lat");
                final int lngInt = cursor.getColumnIndexOrThrow("gps_lng");

                final int pictureInt = cursor.getColumnIndexOrThrow("picture_url");
                final int thumbnailInt = cursor.getColumnIndexOrThrow("picture_thumb");
                final int backgroundUrlInt = cursor
                        .getColumnIndexOrThrow("background_image_url");
                final int descriptionInt = cursor
                        .getColumnIndexOrThrow("description");
                final int websiteInt = cursor.getColumnIndexOrThrow("website");
                final int venueInt = cursor.getColumnIndexOrThrow("venue");
                final int activeInt = cursor.getColumnIndexOrThrow("active");
                final int originalIdInt = cursor.getColumnIndexOrThrow("original_id");
                final int registrationLinkInt = cursor
                        .getColumnIndexOrThrow("registration_link");
                final int passwordResetPageUrlInt = cursor
                        .getColumnIndexOrThrow("password_reset_page_url");
                final int authUrlInt = cursor
                        .getColumnIndexOrThrow("auth_url");
                final int authTokenInt = cursor
                        .getColumnIndexOrThrow("auth_token");
                final int originalCodeInt = cursor
                        .getColumnIndexOrThrow("original_code");
                final int loginRequiredInt = cursor
                        .getColumnIndexOrThrow("login_required");
                final int extrasIdx = cursor
                        .getColumnIndexOrThrow("extra");
                final int magicLinkEnabledIndex = cursor
                        .getColumnIndexOrThrow("magic_link_enabled");
                final int accessTimestampIndex = cursor
                        .getColumnIndexOrThrow("access_timestamp");
                final int featuredIndex = cursor
                        .getColumnIndexOrThrow("featured");

                // Iterate over all rows of the cursor and emit a created data transfer object for
                // each row
                while (!emitter.isCancelled() && cursor.moveToNext())
                {
                    EventDTO.Fields fields = new EventDTO.Fields();
                    // The id is read first so the parse-failure log lines below can name the
                    // event.
                    fields.id = cursor.getString(idInt);
                    fields.title = cursor.getString(titleInt);

                    fields.city = cursor.getString(cityInt);
                    fields.country = cursor.getString(countryInt);
                    fields.latitude = cursor.getDouble(latInt);
                    fields.longitude = cursor.getDouble(lngInt);

                    fields.pictureUrl = cursor.getString(pictureInt);
                    fields.pictureThumb = cursor.getString(thumbnailInt);
                    fields.backgroundImageUrl = cursor.getString(backgroundUrlInt);

                    fields.description = cursor.getString(descriptionInt);
                    fields.website = cursor.getString(websiteInt);

                    fields.venue = cursor.getString(venueInt);
                    // Flag columns count as true only when positive, so 0 and negative values both
                    // read as false.
                    fields.active = cursor.getInt(activeInt) > 0;
                    fields.originalId = cursor.getString(originalIdInt);
                    fields.registrationLink = cursor.getString(registrationLinkInt);
                    fields.passwordResetPageUrl = cursor.getString(passwordResetPageUrlInt);
                    fields.authUrl = cursor.getString(authUrlInt);
                    fields.authToken = cursor.getString(authTokenInt);
                    fields.originalCode = cursor.getString(originalCodeInt);
                    fields.loginRequired = cursor.getInt(loginRequiredInt) > 0;

                    fields.extra = cursor.getString(extrasIdx);
                    fields.magicLinkEnabled = cursor.getInt(magicLinkEnabledIndex) > 0;
                    fields.date = MultiEventDateUtil.parseDateTime(cursor.getString(accessTimestampIndex));
                    fields.featured = cursor.getInt(featuredIndex) > 0;


                    // Parse the timezone
                    try
                    {
                        // An empty or absent zone leaves timeZone null, so the row is dropped by
                        // the check below.
                        final String timeZone = cursor.getString(tzInt);
                        if (Util.isNotEmpty(timeZone))
                        {
                            fields.timeZone = ZoneId.of(timeZone);
                        }
                    }
                    catch (DateTimeException e)
                    {
                        // An unknown zone id throws a DateTimeException subclass. It is logged and
                        // the row is later skipped.
                        Log.verbose("EventStore",
                                "Event " + fields.id + " has an invalid time zone: " + e.getMessage());
                    }

                    // Parse start and end date
                    try
                    {
                        fields.startDateTime = ZonedDateTime
                                .parse(cursor.getString(startDateTzInt), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                    }
                    catch (DateTimeParseException | NullPointerException e)
                    {
                        Log.verbose("EventStore",
                                "Event " + fields.id + " has an invalid start date: " + e.getMessage());
                    }

                    try
                    {
                        fields.endDateTime = ZonedDateTime.parse(cursor.getString(endDateTzInt),
                                DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                    }
                    catch (DateTimeParseException | NullPointerException e)
                    {
                        Log.verbose("EventStore",
                                "Event " + fields.id + " has an invalid end date: " + e.getMessage());
                    }

                    // Emit the DTO only if all required fields are present
                    if (Util.isNotEmpty(fields.id) && fields.startDateTime != null && fields.endDateTime != null && fields.timeZone != null)
                    {
                        // A row missing id, start, end or zone is skipped silently, so fewer items
                        // than cursor rows may be emitted.
                        emitter.onNext(new EventDTO(fields));
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // Thrown by getColumnIndexOrThrow when a column is missing
            Log.verbose("EventStore", e.toString());
        }
        finally
        {
            // Emitter always closes the database cursor and signals complete
            DatabaseUtil.closeQuietly(cursor);
            // Runs after the close, so subscribers only see completion once the cursor is
            // released.
            emitter.onComplete();
        }
    }

}
