/*
 * Supplies the texts of the schedule filter screen: the title and the two fixed apply-button
 * labels are each read through Settings.getStringFromResource with a key and a string resource id,
 * while the counted apply label comes from a plural resource via the application context.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

/**
 * Schedule implementation of filter semantics
 */
class ScheduleFilterSemantics : FilterSemantics() {
    override val title: String get() {
        return Settings.getStringFromResource(
                "SEMANTICS_schedulev2_filters_title",
                R.string.SEMANTICS_schedulev2_filters_title)
    }

    override val applyButtonTextAll: String get() {
        return Settings.getStringFromResource(
                "SEMANTICS_schedulev2_filters_apply_button_text_all",
                R.string.SEMANTICS_schedulev2_filters_apply_button_text_all)
    }

    override val applyButtonTextNone: String get() {
        return Settings.getStringFromResource(
                "SEMANTICS_schedulev2_filters_apply_button_text_none",
                R.string.SEMANTICS_schedulev2_filters_apply_button_text_none)
    }

    /**
     * itemCount is passed twice, once to choose the plural form and once as the format argument,
     * so a count of 3 selects the plural quantity form with 3 filled in.
     */
    override fun getApplyButtonText(itemCount: Int): String {
        return Controller.getAppContext().resources.getQuantityString(
                R.plurals.SEMANTICS_schedulev2_filters_apply_button_text,
                itemCount,
                itemCount)
    }
}
