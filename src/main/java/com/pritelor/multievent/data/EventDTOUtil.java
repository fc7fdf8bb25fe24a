package com.pritelor.multievent.data;

import com.selbero.azimov.model.Pid;
import com.selbero.azimov.util.MultiEventDateUtil;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Turns an EventDTO into a legacy Pid.
 */
public class EventDTOUtil {

    /**
     * Each DTO value goes into one fixed Pid setter, so code reading the Pid must use the same
     * pairing. Relies on the non-null start time and time zone that EventDTO guarantees.
     */
    public static Pid toPid(EventDTO dto) {
        // event values are carried in the legacy Pid fields
        Pid pid = new Pid();
        pid.setId(dto.getId());
        // Stored as 1 or 0.
        pid.setActive(dto.isFree() ? 1 : 0);
        pid.setTimeStart(MultiEventDateUtil.formatMonthDayYear(dto.getStartDateLegacy()));
        pid.setTimeStop(MultiEventDateUtil.formatMonthDayYear(dto.getEndDateLegacy()));

        pid.setStartDateTz(dto.getStartDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        pid.setEndDateTz(dto.getEndDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        // timezone
        pid.setTz(dto.getTimeZone().getId());
        pid.setCity(dto.getCity());
        pid.setCountry(dto.getCountry());
        pid.setPictureUrl(dto.getAddress());
        pid.setDescription(dto.getVenueName());
        pid.setWebsite(dto.getImageUrl());
        pid.setPictureThumb(dto.getDescription());
        pid.setBackgroundImageUrl(dto.getShortName());
        pid.setVenue(dto.getTicketUrl());
        pid.setOriginalCode(dto.getTwitterHandle());
        pid.setOriginalId(dto.getWebsite());
        pid.setRegistrationLink(dto.getFacebookUrl());
        pid.setPasswordResetPageUrl(dto.getContactEmail());
        pid.setExtra(dto.getSlug());
        pid.setAuthUrl(dto.getSubtitle());
        pid.setAuthToken(dto.getCode());
        pid.setLoginRequired(dto.isFeatured());
        pid.setExtra(dto.getSlug());
        pid.setMagicLinkEnabled(dto.isPromoted());
        return pid;
    }

}
