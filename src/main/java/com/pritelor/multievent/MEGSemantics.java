/*
 * Supplies the user-facing texts of the multi-event list, search and sections by reading string
 * resources from the context given at construction. Nothing is cached: each getter looks its
 * string up again, so results follow that context's current resources.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.selbero.azimov.R;

public class MEGSemantics {

    /**
     * Kept for the lifetime of this object; every getter reads through it.
     */
    private final Context context;

    public MEGSemantics(Context context) {
        this.context = context;
    }

    public String getAllTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_all_title);
    }

    /**
     * The empty-state button, subtitle and title are three separate resources, so each can be
     * changed on its own.
     */
    public String getEmptyButton() {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_button);
    }

    public String getEmptySubtitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_subtitle);
    }

    public String getEmptyTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_title);
    }

    public String getRecentTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_title);
    }

    /**
     * Labels of the alphabetical, date and distance sort options; the distance option also has its
     * own permission rationale text.
     */
    public String getSortAlphabeticalTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_alphabetical_title);
    }

    public String getSortDateTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_date_title);
    }

    public String getSortDistancePermissionRationale() {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_distance_permission_rationale);
    }

    public String getSortDistanceTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_distance_title);
    }

    /**
     * Recent-list empty texts are separate from the general empty-list texts above.
     */
    public String getRecentEmptySubtitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_empty_subtitle);
    }

    public String getRecentEmptyTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_empty_title);
    }

    public String getRefreshErrorMessage() {
        return context.getString(R.string.SEMANTICS_multi_event_refresh_error_message);
    }

    /**
     * Search has its own empty-state texts and its own input hint.
     */
    public String getSearchEmptySubtitle() {
        return context.getString(R.string.SEMANTICS_multi_event_search_empty_subtitle);
    }

    public String getSearchEmptyTitle() {
        return context.getString(R.string.SEMANTICS_multi_event_search_empty_title);
    }

    public String getSearchHint() {
        return context.getString(R.string.SEMANTICS_multi_event_search_hint);
    }

    /**
     * Section headings for the current, featured, past and upcoming groups of events.
     */
    public String getSectionCurrent() {
        return context.getString(R.string.SEMANTICS_multi_event_section_current);
    }

    public String getSectionFeatured() {
        return context.getString(R.string.SEMANTICS_multi_event_section_featured);
    }

    public String getSectionPast() {
        return context.getString(R.string.SEMANTICS_multi_event_section_past);
    }

    public String getSectionUpcoming() {
        return context.getString(R.string.SEMANTICS_multi_event_section_upcoming);
    }

}
