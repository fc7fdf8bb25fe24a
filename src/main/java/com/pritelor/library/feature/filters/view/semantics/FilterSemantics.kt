/*
 * Supplies the user-facing text for the filters screen. Each property passes a string key together
 * with an R.string id to Settings.getStringFromResource. The three quantity methods read plural
 * resources through the app context obtained from Controller. Every member is open, so a subclass
 * can replace any single text and inherit the rest.
 */
package com.pritelor.library.feature.filters.view.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

@Suppress("PropertyName", "MemberVisibilityCanBePrivate")
open class FilterSemantics {
    /**
     * A custom getter with no backing field reruns the lookup on every read. A change in what
     * Settings returns therefore shows up at the next access, with nothing cached here.
     */
    open val title: String get() = Settings.getStringFromResource("SEMANTICS_filters_title", R.string.SEMANTICS_filters_title)
    open val applyButtonTextAll: String get() = Settings.getStringFromResource("SEMANTICS_filters_apply_button_text_all", R.string.SEMANTICS_filters_apply_button_text_all)
    open val applyButtonTextNone: String get() = Settings.getStringFromResource("SEMANTICS_filters_apply_button_text_none", R.string.SEMANTICS_filters_apply_button_text_none)
    open val collapseDescription: String get() = Settings.getStringFromResource("SEMANTICS_filters_collapse_description", R.string.SEMANTICS_filters_collapse_description)
    open val collapsedDescription: String get() = Settings.getStringFromResource("SEMANTICS_filters_collapsed_description", R.string.SEMANTICS_filters_collapsed_description)
    open val viewErrorSubtitle: String get() = Settings.getStringFromResource("SEMANTICS_filters_view_error_subtitle", R.string.SEMANTICS_filters_view_error_subtitle)
    open val emptyViewErrorTitle: String get() = Settings.getStringFromResource("SEMANTICS_filters_empty_view_error_title", R.string.SEMANTICS_filters_empty_view_error_title)
    open val expandDescription: String get() = Settings.getStringFromResource("SEMANTICS_filters_expand_description", R.string.SEMANTICS_filters_expand_description)
    open val expandedDescription: String get() = Settings.getStringFromResource("SEMANTICS_filters_expanded_description", R.string.SEMANTICS_filters_expanded_description)
    open val menuItemTextApplied: String get() = Settings.getStringFromResource("SEMANTICS_filters_menu_item_text_applied", R.string.SEMANTICS_filters_menu_item_text_applied)
    open val menuItemTextNotApplied: String get() = Settings.getStringFromResource("SEMANTICS_filters_menu_item_text_not_applied", R.string.SEMANTICS_filters_menu_item_text_not_applied)
    open val reset: String get() = Settings.getStringFromResource("SEMANTICS_filters_reset", R.string.SEMANTICS_filters_reset)
    open val temporalFilterSubtitle: String get() = Settings.getStringFromResource("SEMANTICS_filters_temporal_filter_subtitle", R.string.SEMANTICS_filters_temporal_filter_subtitle)

    /**
     * The quantity is passed twice to getQuantityString. The first copy picks the plural form for
     * the current locale, and the second fills the format placeholder. For example, quantity 3 in
     * English selects the "other" form and writes 3 into it. Callers need no formatting of their
     * own.
     */
    open fun getApplyButtonText(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_apply_button_text, quantity, quantity)
    }

    /**
     * This uses the same selector-and-argument pattern as getApplyButtonText, but reads a separate
     * plural resource.
     */
    open fun getSelectedSubcountDescription(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_selected_subcount_description, quantity, quantity)
    }

    open fun getSelectedSubcountText(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_selected_subcount_text, quantity, quantity)
    }
}
