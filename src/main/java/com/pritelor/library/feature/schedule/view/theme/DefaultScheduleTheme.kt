/*
 * Loads the schedule screen's colors when applyTheme runs and builds from them the day selector's
 * two text color state lists and its selected-cell indicator drawable. Until applyTheme(context)
 * has run, every color field holds 0, and reading the lateinit state lists or copying the
 * indicator throws, so callers must apply the theme first. The tab selected text, tab indicator
 * and empty view tint colors go through the overridable resolveColor. The others come from
 * Theme.getColor with their color resource. The protected cell colors exist to feed the state
 * lists built at the end of applyTheme.
 */
package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

open class DefaultScheduleTheme : ScheduleTheme {

    override var dateSelectorBackgroundColor: Int = 0

    /**
     * Unselected and unavailable cell colors are used only as entries in the two state lists
     * below.
     */
    protected var daySelectorCellUnselectedColor: Int = 0
    protected var daySelectorCellUnavailableColor: Int = 0
    var daySelectorCellSelectedColor: Int = 0

    protected var daySelectorSelectedDateNumberColor: Int = 0

    override var dateSelectorSeparatorColor: Int = 0

    /**
     * Template for copyDaySelectorIndicatorBackground. It is never handed out itself, only copied
     * through its constant state.
     */
    protected lateinit var daySelectorIndicatorBackgroundLocal: Drawable

    override lateinit var daySelectorDayOfWeekColorStateList: ColorStateList

    override lateinit var daySelectorDayOfMonthColorStateList: ColorStateList

    override var tabSelectedTextColor: Int = 0

    override var tabUnselectedTextColor: Int = 0

    override var tabIndicatorColor: Int = 0

    override var tabBackgroundColor: Int = 0

    override var tabContainerBackgroundColor: Int = 0

    override var emptyViewImageTintColor: Int = 0

    /**
     * Overrides must call super because this is the only place the lateinit properties get
     * assigned.
     */
    @CallSuper
    override fun applyTheme(context: Context) {
        // Either value may be null. Each is used only as the second fallback inside resolveColor.
        val primary = Theme.getCachedColor(context, "schedule_v2_primary_color", false)
        val accent = Theme.getCachedColor(context, "schedule_v2_secondary_color", false)

        dateSelectorBackgroundColor =
            Theme.getColor(context, R.color.schedule_v2_date_selector_background_color)
        daySelectorCellUnselectedColor =
            Theme.getColor(context, R.color.schedule_v2_day_selector_cell_unselected_color)

        daySelectorCellUnavailableColor =
            Theme.getColor(context, R.color.schedule_v2_day_selector_cell_unavailable_color)

        daySelectorCellSelectedColor =
            Theme.getColor(context, R.color.schedule_v2_day_selector_cell_selected_color)

        daySelectorSelectedDateNumberColor =
            Theme.getColor(context, R.color.schedule_v2_day_selector_cell_selected_date_number_color)

        dateSelectorSeparatorColor =
            Theme.getColor(context, R.color.schedule_v2_date_selector_separator_color)

        tabSelectedTextColor = resolveColor(context, R.color.schedule_v2_tab_selected_text_color, accent)
        tabUnselectedTextColor =
            Theme.getColor(context, R.color.schedule_v2_tab_unselected_text_color)

        tabIndicatorColor = resolveColor(context, R.color.schedule_v2_tab_indicator_color, accent)
        tabBackgroundColor =
            Theme.getColor(context, R.color.schedule_v2_tab_background_color)

        tabContainerBackgroundColor =
            Theme.getColor(context, R.color.schedule_v2_tab_container_background_color)

        emptyViewImageTintColor =
            resolveColor(context, R.color.schedule_v2_empty_view_image_tint_color, primary)

        // Must run after daySelectorCellSelectedColor is assigned, since the tint reads it. If the
        // drawable cannot be loaded, a transparent ColorDrawable stands in so the state list still
        // has an entry.
        val selectedBackgroundDrawable =
            Theme.loadDrawable("day_pager_selected", true)?.also {
                it.setTint(daySelectorCellSelectedColor)
            } ?: ColorDrawable(Color.TRANSPARENT)

        // Holds only the selected state, so in any other state no entry matches and nothing is
        // drawn.
        daySelectorIndicatorBackgroundLocal = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_selected),
                selectedBackgroundDrawable
            )
        }

        // The first matching entry wins. Selected comes first, so a selected cell that is also
        // today or disabled gets the selected color. Disabled comes before today, so an
        // unavailable today gets the unavailable color. Every state set either has or lacks
        // state_enabled, so one of the last entries always matches.
        daySelectorDayOfWeekColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(R.attr.state_today),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                daySelectorCellSelectedColor,
                daySelectorCellUnavailableColor,
                daySelectorCellSelectedColor,
                daySelectorCellUnselectedColor
            )
        )

        // Same order as the day-of-week list, except that a selected day's number uses
        // daySelectorSelectedDateNumberColor while an unselected today still uses the cell
        // selected color.
        daySelectorDayOfMonthColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(R.attr.state_today),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                daySelectorSelectedDateNumberColor,
                daySelectorCellUnavailableColor,
                daySelectorCellSelectedColor,
                daySelectorCellUnselectedColor
            )
        )
    }

    /**
     * Lookup order: a cached color stored under the resource's name, then themeColor, then the
     * resource color itself. For example, with no cached entry and accent non-null, the tab
     * indicator takes accent.
     */
    protected open fun resolveColor(context: Context, @ColorRes colorRes: Int, @ColorInt themeColor: Int?): Int {
        return Theme.getCachedColor(context, Theme.getResourceName(colorRes), false) ?:
            themeColor ?: Theme.getColor(context, colorRes)
    }

    /**
     * Returns a new instance on each call, so every view gets its own selected state. Returns null
     * if the template has no constant state.
     */
    override fun copyDaySelectorIndicatorBackground(): Drawable? =
        daySelectorIndicatorBackgroundLocal.constantState?.newDrawable()
}
