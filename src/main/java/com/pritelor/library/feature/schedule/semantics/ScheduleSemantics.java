/*
 * Getter-only contract for the schedule screen's wording: the schedule and agenda tab titles, each
 * tab's empty, error and empty-day views, and three filter titles. Implementations return the
 * strings and callers only read them.
 */
package com.pritelor.library.feature.schedule.semantics;

/**
 * Texts of the schedule screen: tab titles, empty views, empty days and filter titles.
 */
public interface ScheduleSemantics {
    String getSessionCategoryFilterTitle();

    /**
     * This title, the login-required subtitle and the login button text belong to the agenda tab's
     * signed-out state.
     */
    String getAgendaLoginRequiredEmptyTitle();

    String getTabTitleSchedule();

    String getTabTitleAgenda();

    String getAgendaEmptyTitle();

    String getAgendaEmptySubtitle();

    String getAgendaEmptyDayTitle();

    String getAgendaEmptyDaySubtitle();

    String getAgendaLoginRequiredEmptySubtitle();

    String getAgendaLoginButtonText();

    String getScheduleEmptyViewErrorTitle();

    String getScheduleEmptyViewErrorSubtitle();

    String getScheduleEmptyViewEmptyTitle();

    String getScheduleEmptyViewEmptySubtitle();

    String getScheduleEmptyDayTitle();

    String getScheduleEmptyDaySubtitle();

    /**
     * The temporal filter title sits alongside the session category and venue category filter
     * titles.
     */
    String getTemporalFilterTitle();

    String getVenueCategoryFilterTitle();
}
