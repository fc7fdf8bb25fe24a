/*
 * Small checks on detail-section status and on whether a data object is the signed-in attendee.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class SectionUtil {


    /**
     * Check if a detailsection is considered visible.
     */
    public static boolean isSectionVisible(DetailsSection detailsSection) {
        // Both VISIBLE and HIDDEN count as visible; every other status returns false.
        switch (detailsSection.getStatus()) {
            case VISIBLE:
            case HIDDEN:
                return true;
        }

        return false;
    }


    public static boolean isCurrentAttendee(DataObject object) {
        // The type check runs first, so the cast happens only for "attendee" objects.
        return object.isType("attendee") && ((Attendee) object).getSerial() == AttendeeApi.getInstance().getAttendeeId();
    }
}
