package com.pritelor.library.feature.filters.view.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

@Suppress("PropertyName", "MemberVisibilityCanBePrivate")
open class FilterSemantics {
    open val title: String get() = Settings.getStringFromResource("SEMANTICS_filters_title", R.string.SEMANTICS_filters_title)
    open val applyButtonText_all: String get() = Settings.getStringFromResource("SEMANTICS_filters_apply_button_text_all", R.string.SEMANTICS_filters_apply_button_text_all)
    open val applyButtonText_none: String get() = Settings.getStringFromResource("SEMANTICS_filters_apply_button_text_none", R.string.SEMANTICS_filters_apply_button_text_none)
    open val collapse_description: String get() = Settings.getStringFromResource("SEMANTICS_filters_collapse_description", R.string.SEMANTICS_filters_collapse_description)
    open val collapsed_description: String get() = Settings.getStringFromResource("SEMANTICS_filters_collapsed_description", R.string.SEMANTICS_filters_collapsed_description)
    open val error_view_error_subtitle: String get() = Settings.getStringFromResource("SEMANTICS_filters_view_error_subtitle", R.string.SEMANTICS_filters_view_error_subtitle)
    open val empty_view_error_title: String get() = Settings.getStringFromResource("SEMANTICS_filters_empty_view_error_title", R.string.SEMANTICS_filters_empty_view_error_title)
    open val expand_description: String get() = Settings.getStringFromResource("SEMANTICS_filters_expand_description", R.string.SEMANTICS_filters_expand_description)
    open val expanded_description: String get() = Settings.getStringFromResource("SEMANTICS_filters_expanded_description", R.string.SEMANTICS_filters_expanded_description)
    open val menu_item_text_applied: String get() = Settings.getStringFromResource("SEMANTICS_filters_menu_item_text_applied", R.string.SEMANTICS_filters_menu_item_text_applied)
    open val menu_item_text_not_applied: String get() = Settings.getStringFromResource("SEMANTICS_filters_menu_item_text_not_applied", R.string.SEMANTICS_filters_menu_item_text_not_applied)
    open val reset: String get() = Settings.getStringFromResource("SEMANTICS_filters_reset", R.string.SEMANTICS_filters_reset)
    open val temporal_filter_subtitle: String get() = Settings.getStringFromResource("SEMANTICS_filters_temporal_filter_subtitle", R.string.SEMANTICS_filters_temporal_filter_subtitle)

    /**
     * The count is passed twice: once to pick the plural form for the current locale and once as
     * the format argument. So 3 picks the form for 3 and fills its placeholder with 3.
     */
    open fun getApplyButtonText(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_apply_button_text, quantity, quantity)
    }

    /**
     * Same double use of quantity as the apply button text.
     */
    open fun getSelectedSubcountDescription(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_selected_subcount_description, quantity, quantity)
    }

    open fun getSelectedSubcountText(quantity: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.SEMANTICS_filters_selected_subcount_text, quantity, quantity)
    }
}
