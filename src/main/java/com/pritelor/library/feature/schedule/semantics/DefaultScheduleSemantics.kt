/*
 * Default source of the schedule screen texts: each getter calls Settings.getStringFromResource
 * with a settings key and a string resource id, so nothing is cached and every call repeats the
 * lookup. The class is open, so a subclass can replace single texts while inheriting the rest.
 * Keys mostly match their resource names; the tab titles and the schedule empty-view texts are the
 * exceptions noted below.
 */
package com.pritelor.library.feature.schedule.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * Default schedule semantics
 */

open class DefaultScheduleSemantics : ScheduleSemantics {

    /**
     * Read by SessionCategoryFilter as the title of its nested filter.
     */
    override fun getSessionCategoryFilterTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_filters_session_category_title",
            R.string.SEMANTICS_schedulev2_filters_session_category_title)
    }

    /**
     * Agenda texts come in title and subtitle pairs for three states: no entries, an empty day,
     * and login required; the login button text belongs with the last.
     */
    override fun getAgendaLoginRequiredEmptyTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_login_required_empty_title",
            R.string.SEMANTICS_schedulev2_agenda_login_required_empty_title)
    }

    /**
     * Here the key has a SEMANTICS_ prefix that the resource name lacks, so renaming one does not
     * rename the other.
     */
    override fun getTabTitleSchedule(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_tab_title_schedule",
            R.string.schedulev2_tab_title_schedule)
    }

    /**
     * Key and resource name differ by the SEMANTICS_ prefix here as well.
     */
    override fun getTabTitleAgenda(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_tab_title_agenda",
            R.string.schedulev2_tab_title_agenda)
    }

    override fun getAgendaEmptyTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_empty_title",
            R.string.SEMANTICS_schedulev2_agenda_empty_title)
    }

    override fun getAgendaEmptySubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_empty_subtitle",
            R.string.SEMANTICS_schedulev2_agenda_empty_subtitle)
    }

    override fun getAgendaEmptyDayTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_empty_day_title",
            R.string.SEMANTICS_schedulev2_agenda_empty_day_title)
    }

    override fun getAgendaEmptyDaySubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_empty_day_subtitle",
            R.string.SEMANTICS_schedulev2_agenda_empty_day_subtitle)
    }

    override fun getAgendaLoginRequiredEmptySubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_login_required_empty_subtitle",
            R.string.SEMANTICS_schedulev2_agenda_login_required_empty_subtitle)
    }

    override fun getAgendaLoginButtonText(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_agenda_login_button_text",
            R.string.SEMANTICS_schedulev2_agenda_login_button_text)
    }

    /**
     * The four empty-view texts below use schedule_ keys without the v2 marker and resource names
     * without the SEMANTICS_ prefix, unlike the empty-day texts further down.
     */
    override fun getScheduleEmptyViewErrorTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedule_empty_view_error_title",
            R.string.schedule_empty_view_error_title)
    }

    override fun getScheduleEmptyViewErrorSubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedule_empty_view_error_subtitle",
            R.string.schedule_empty_view_error_subtitle)
    }

    override fun getScheduleEmptyViewEmptyTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedule_empty_view_empty_title",
            R.string.schedule_empty_view_empty_title)
    }

    override fun getScheduleEmptyViewEmptySubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedule_empty_view_empty_subtitle",
            R.string.schedule_empty_view_empty_subtitle)
    }

    /**
     * Empty-day pair for the schedule tab, the counterpart of the agenda's empty-day pair.
     */
    override fun getScheduleEmptyDayTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_schedule_empty_day_title",
            R.string.SEMANTICS_schedulev2_schedule_empty_day_title)
    }

    override fun getScheduleEmptyDaySubtitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_schedule_empty_day_subtitle",
            R.string.SEMANTICS_schedulev2_schedule_empty_day_subtitle)
    }

    /**
     * Read by SessionTemporalFilter as the title of its temporal filter.
     */
    override fun getTemporalFilterTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_filters_temporal_title",
            R.string.SEMANTICS_schedulev2_filters_temporal_title)
    }

    /**
     * Read by VenueCategoryFilter as the title of its flat filter.
     */
    override fun getVenueCategoryFilterTitle(): String {
        return Settings.getStringFromResource(
            "SEMANTICS_schedulev2_filters_venue_category_title",
            R.string.SEMANTICS_schedulev2_filters_venue_category_title)
    }
}
