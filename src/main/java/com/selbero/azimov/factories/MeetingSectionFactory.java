/*
 * Supplies the detail-screen sections for meetings. The header, show-more description and schedule
 * styles get meeting-specific section classes built from the inherited cursor, details view and
 * data object. Every other style is left to DetailsSectionFactory.
 */
package com.selbero.azimov.factories;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.MeetingDescription;
import com.selbero.azimov.pojo.sections.MeetingHeaderSection;
import com.selbero.azimov.pojo.sections.MeetingSchedule;

public class MeetingSectionFactory extends DetailsSectionFactory {
    public MeetingSectionFactory(DataObject dataObject, DetailsView detailsView, DetailScreenComponent screenComponent) {
        super(dataObject, detailsView, screenComponent);
    }

    @Override
    protected DetailsSection createSectionForStyle(DetailsDisplay.EStyle style) {
        switch (style) {
            case HEADER: return new MeetingHeaderSection(cursor, detailsView, dataObject);
            case DESCRIPTION_SHOW_MORE: return new MeetingDescription(cursor, detailsView, dataObject);
            case SCHEDULE: return new MeetingSchedule(cursor, detailsView, dataObject);
            // Delegating keeps the base factory's handling, including whatever it returns for
            // styles it does not support.
            default: return super.createSectionForStyle(style);
        }
    }
}
