/*
 * Converts an event value into the legacy Pid model, copying its fields one by one.
 */
package com.pritelor.multievent.data;

import com.selbero.azimov.model.Pid;
import com.selbero.azimov.util.MultiEventDateUtil;

import org.threeten.bp.format.DateTimeFormatter;

public class EventDTOUtil {

    public static Pid toPid(EventDTO dto) {
        // event values are carried in the legacy Pid fields
        Pid pid = new Pid();
        pid.setId(dto.getId());
        // Pid keeps the active flag as an int: true becomes 1, false becomes 0.
        pid.setActive(dto.isActive() ? 1 : 0);
        // Dates are written twice: once as month-day-year text built from the legacy Date, and
        // below as ISO text that keeps the UTC offset, such as a +02:00 suffix.
        pid.setTimeStart(MultiEventDateUtil.formatMonthDayYear(dto.getStartDateLegacy()));
        pid.setTimeStop(MultiEventDateUtil.formatMonthDayYear(dto.getEndDateLegacy()));

        pid.setStartDateTz(dto.getStartDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        pid.setEndDateTz(dto.getEndDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        // timezone
        pid.setTz(dto.getTimeZone().getId());
        pid.setCity(dto.getCity());
        pid.setCountry(dto.getCountry());
        pid.setPictureUrl(dto.getPictureUrl());
        pid.setDescription(dto.getDescription());
        pid.setWebsite(dto.getWebsite());
        pid.setPictureThumb(dto.getPictureThumb());
        pid.setBackgroundImageUrl(dto.getBackgroundImageUrl());
        pid.setVenue(dto.getVenue());
        pid.setOriginalCode(dto.getOriginalCode());
        pid.setOriginalId(dto.getOriginalId());
        pid.setRegistrationLink(dto.getRegistrationLink());
        pid.setPasswordResetPageUrl(dto.getPasswordResetPageUrl());
        pid.setExtra(dto.getExtra());
        pid.setAuthUrl(dto.getAuthUrl());
        pid.setAuthToken(dto.getAuthToken());
        pid.setLoginRequired(dto.isLoginRequired());
        pid.setTitle(dto.getTitle());
        pid.setMagicLinkEnabled(dto.isMagicLinkEnabled());
        // Latitude, longitude, the featured flag and the separate date field are not set on the
        // Pid.
        return pid;
    }

}
