package com.pritelor.multievent.view;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGConfig;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.EventGroup;
import com.selbero.azimov.util.Util;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Default implementation that creates item view models
 */
public class DefaultEventViewModelFactory implements EventViewModelFactory {

    /**
     * Every pattern is applied withZone(zone), so the output is in the zone passed to
     * formatDateRange, not the event's own zone.
     */
    private final DateTimeFormatter monthDayFormat = DateTimeFormatter.ofPattern("MMM d");
    private final DateTimeFormatter monthDayYearFormat = DateTimeFormatter.ofPattern("MMM d, yyyy");
    private final DateTimeFormatter monthDayYearZoneFormat = DateTimeFormatter.ofPattern("MMM d, yyyy zz");
    private final DateTimeFormatter dayYearZoneFormat = DateTimeFormatter.ofPattern("d, yyyy zzz");

    private MEGComponent component;

    public DefaultEventViewModelFactory(MEGComponent component) {
        this.component = component;
    }

    @Override
    public MEGViewModel createViewModel(EventGroup header) {
        return new EventHeaderViewModel(
                header.getName()
        );
    }

    @Override
    public MEGViewModel createViewModel(EventDTO event) {
        String id = event.getId();
        MEGConfig meConfig = component.getConfig();
        // city stays empty unless both checks pass.
        String city = Util.isNotEmpty(event.getCity()) && meConfig.isShowCity() ? event.getCity() : "";
        // When meConfig.isShowDates() is false, the date part is empty and no separator is added.
        String dateRange = meConfig.isShowDates() ? formatDateRange(event.getStartDateTime(), event.getEndDateTime(), event.getTimeZone()) : "";

        // Result is "<city> | <range>", or only the city or only the range, depending on which
        // parts are present.
        String formattedDateRange = city;

        // The separator is added only when both the date range and the city will be shown.
        if(meConfig.isShowDates() && Util.isNotEmpty(city)) {
            formattedDateRange += " | ";
        }

        formattedDateRange += dateRange;

        String backgroundImageString = event.getBackgroundImageUrl();
        // A null string gives a null Uri instead of being passed to Uri.parse.
        Uri backgroundImage = backgroundImageString == null ? null : Uri.parse(backgroundImageString);

        String thumbnailImageString = event.getPictureThumb();
        String iconImageString = event.getPictureUrl();
        Uri thumbnailImage = null;
        // The thumbnail wins. The icon is used only when the thumbnail is null or empty and the
        // icon passes Util.isNotEmpty. Otherwise thumbnailImage stays null.
        if(TextUtils.isEmpty(thumbnailImageString)) {
            if(Util.isNotEmpty(iconImageString)) {
                thumbnailImage = Uri.parse(iconImageString);
            }
        } else {
            thumbnailImage = Uri.parse(thumbnailImageString);
        }

        return new EventViewModel(
                id,
                event.getTitle(),
                formattedDateRange,
                event.getStartDateTime(),
                event.getEndDateTime(),
                event.getTimeZone(),
                thumbnailImage,
                backgroundImage,
                event.isActive(),
                event.isLoginRequired()
        );
    }

    /**
     * Formats the start and end dates as a date range. Strategy depends on the dates
     * @param startDateTime The event start date and time
     * @param endDateTime The event end date and time
     * @param zone The zone used for formatting
     * @return formatted date range
     */
    private String formatDateRange(ZonedDateTime startDateTime, ZonedDateTime endDateTime, ZoneId zone) {
        // The branch is picked by comparing startYear, startMonth and startDay with the end
        // values.
        int startYear = startDateTime.getYear();
        int startMonth = startDateTime.getMonthValue();
        int startDay = startDateTime.getDayOfMonth();

        int endYear = endDateTime.getYear();
        int endMonth = endDateTime.getMonthValue();
        int endDay = endDateTime.getDayOfMonth();

        StringBuilder dateRange = new StringBuilder();

        if (startYear == endYear) {
            if (startMonth == endMonth) {
                // One date only: "MMM d, yyyy zz".
                if (startDay == endDay) { // same day
                    dateRange.append(monthDayYearZoneFormat.withZone(zone).format(startDateTime));
                } else { // same month
                    // Same month: "MMM d - d, yyyy zzz", so the month is written once.
                    dateRange.append(monthDayFormat.withZone(zone).format(startDateTime));
                    dateRange.append(" - ");
                    dateRange.append(dayYearZoneFormat.withZone(zone).format(endDateTime));
                }
            } else { // same year, different month
                // Same year: the year and the zone appear only after the end date.
                dateRange.append(monthDayFormat.withZone(zone).format(startDateTime));
                dateRange.append(" - ");
                dateRange.append(monthDayYearZoneFormat.withZone(zone).format(endDateTime));
            }
        } else { // different year
            // Different years: both dates carry their year, and the zone is shown only at the end.
            dateRange.append(monthDayYearFormat.withZone(zone).format(startDateTime));
            dateRange.append(" - ");
            dateRange.append(monthDayYearZoneFormat.withZone(zone).format(endDateTime));
        }

        return dateRange.toString();
    }
}
