/*
 * Checks that EventDTOUtil.toPid copies a catalogue event's title and keeps its start and end in
 * the matching Pid fields.
 */
package com.pritelor.multievent.data;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.model.Pid;
import com.selbero.azimov.util.MultiEventDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

/** A catalogue event becomes the legacy Pid with its title, and its start and end the right way round. */
@RunWith(RobolectricTestRunner.class)
public class EventDTOUtilTest {

    @Test
    public void theEventsStartAndEndStayInPlace() {
        EventDTO.Fields fields = new EventDTO.Fields();
        fields.id = "ces2027";
        // An offset other than UTC shows that the zoned strings keep the event's own offset
        // instead of being shifted.
        fields.timeZone = ZoneOffset.ofHours(-8);
        fields.startDateTime = ZonedDateTime.of(2027, 1, 5, 9, 0, 0, 0, fields.timeZone);
        fields.endDateTime = ZonedDateTime.of(2027, 1, 8, 18, 0, 0, 0, fields.timeZone);
        EventDTO dto = new EventDTO(fields);

        Pid pid = EventDTOUtil.toPid(dto);

        // Start and end fall on different days, so a swap between the start and stop fields would
        // fail these checks; the legacy dates are passed through the same formatter the Pid fields
        // are expected to match.
        assertEquals(MultiEventDateUtil.formatMonthDayYear(dto.getStartDateLegacy()), pid.getTimeStart());
        assertEquals(MultiEventDateUtil.formatMonthDayYear(dto.getEndDateLegacy()), pid.getTimeStop());
        assertEquals("2027-01-05T09:00:00-08:00", pid.getStartDateTz());
        assertEquals("2027-01-08T18:00:00-08:00", pid.getEndDateTz());
    }

    @Test
    public void theEventsTitleComesAlong() {
        EventDTO.Fields fields = new EventDTO.Fields();
        fields.id = "ces2027";
        fields.title = "CES 2027";
        fields.timeZone = ZoneOffset.UTC;
        // Start and end share one instant here; only the title is checked.
        fields.startDateTime = fields.endDateTime = ZonedDateTime.of(2027, 1, 5, 9, 0, 0, 0, fields.timeZone);

        assertEquals("CES 2027", EventDTOUtil.toPid(new EventDTO(fields)).getTitle());
    }
}
