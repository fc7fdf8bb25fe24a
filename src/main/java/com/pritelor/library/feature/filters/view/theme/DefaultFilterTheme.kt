/*
 * Supplies the colors and drawables used by the filters screen, resolving every color once at
 * construction and then serving it from fields. Each color comes either straight from its color
 * resource through Theme.getColor or from resolveThemeColor. resolveThemeColor prefers a cached
 * override keyed by the resource's name, then one of the shared cached filter colors, then the
 * resource value. Checked-state color lists and state-list drawables are built fresh on each call
 * from those fields. The protected getters expose the colors that only the drawable builders use.
 */
package com.pritelor.library.feature.filters.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

/**
 * The context is read only while the fields initialize and is not kept; each drawable method takes
 * its own Context.
 */
open class DefaultFilterTheme(context: Context) : FilterTheme {
    /**
     * These nullable cached colors are the middle fallback for resolveThemeColor, so they are
     * declared above every field that passes them, because property initializers run top to
     * bottom.
     */
    private val primaryColor: Int? = Theme.getCachedColor(context, "filters_primary_color", false)
    private val secondaryColor: Int? = Theme.getCachedColor(context, "filters_secondary_color", false)
    private val secondaryAccentColor: Int? = Theme.getCachedColor(context, "filters_secondary_color", false)
    private val darkGrayColor: Int? = Theme.getCachedColor(context, "filters_dark_gray", false)
    private val lightGrayColor: Int? = Theme.getCachedColor(context, "filters_light_gray", false)

    // Resolve all colors eagerly when the theme is created
    private val backgroundColor = Theme.getColor(context, R.color.filters_background_color)
    /**
     * For example, with nothing cached under this resource's name but filters_primary_color
     * cached, the close button takes the primary color; with neither cached, it takes the resource
     * value.
     */
    private val closeButtonColor = resolveThemeColor(context, R.color.filters_close_button_color, primaryColor)
    private val sectionHeaderTextColor = Theme.getColor(context, R.color.filters_section_header_text_color)
    private val resetTextColor = resolveThemeColor(context, R.color.filters_reset_text_color, secondaryColor)
    private val sectionTitleTextColor = Theme.getColor(context, R.color.filters_section_header_text_color)
    private val timeSliderFontColor = Theme.getColor(context, R.color.filters_time_slider_font_color)
    private val pillSelectedCounterColor = resolveThemeColor(context, R.color.filters_pill_selected_counter_color, secondaryColor)
    /**
     * The closed expander falls back to the light gray cached color, while the open one below
     * falls back to the secondary color.
     */
    private val expanderClosedColor = resolveThemeColor(context, R.color.filters_expander_color_closed, lightGrayColor)
    private val expanderOpenColor = resolveThemeColor(context, R.color.filters_expander_color_open, secondaryColor)
    private var buttonOnCircleColor = resolveThemeColor(context, R.color.filters_button_on_circle_color, secondaryAccentColor)
    private val sliderHandleUnselectedColor = Theme.getColor(context, R.color.filters_time_slider_handle_unselected_color)
    private val sliderHandleBorderUnselectedColor = resolveThemeColor(context, R.color.filters_time_slider_handle_unselected_border_color, primaryColor)
    private val sliderHandleSelectedColor = Theme.getColor(context, R.color.filters_time_slider_handle_selected_color)
    private val sliderLineTopColor = Theme.getColor(context, R.color.filters_time_slider_line_color_top)
    private val sliderLineBottomColor = Theme.getColor(context, R.color.filters_time_slider_line_color_bottom)
    private val sliderRangeColor = resolveThemeColor(context, R.color.filters_time_slider_range_color, primaryColor)
    private var checklistOnColor = resolveThemeColor(context, R.color.filters_checklist_item_on_color, secondaryColor)
    private var checklistOffColor = Theme.getColor(context, R.color.filters_checklist_item_off_color)
    private var pillBackgroundOnColor = resolveThemeColor(context, R.color.filters_pill_background_on_color, secondaryColor)
    private var pillBackgroundOffColor = resolveThemeColor(context, R.color.filters_pill_background_off_color, secondaryColor)
    private var pillBorderOnColor = resolveThemeColor(context, R.color.filters_pill_border_on_color, secondaryColor)
    private var pillBorderOffColor = resolveThemeColor(context, R.color.filters_pill_border_off_color, secondaryColor)
    private var pillTextOnColor = resolveThemeColor(context, R.color.filters_pill_text_on_color, secondaryColor)
    private var pillTextOffColor = resolveThemeColor(context, R.color.filters_pill_text_off_color, darkGrayColor)

    override fun getBackgroundColor(): Int {
        return backgroundColor
    }

    /**
     * ColorStateList uses the first state set that matches, so a checked pill gets the on color
     * and any unchecked pill gets the off color.
     */
    override fun getPillBorderColors(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(getPillBorderOnColor(), getPillBorderOffColor())
        )
    }

    override fun getPillTextColors(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(getPillTextOnColor(), getPillTextOffColor())
        )
    }

    override fun getCloseButtonColor(): Int {
        return closeButtonColor
    }

    override fun getExpanderClosedColor(): Int {
        return expanderClosedColor
    }

    override fun getResetTextColor(): Int {
        return resetTextColor
    }

    override fun getExpanderOpenColor(): Int {
        return expanderOpenColor
    }

    override fun getSectionHeaderTextColor(): Int {
        return sectionHeaderTextColor
    }

    override fun getTimeSliderFontColor(): Int {
        return timeSliderFontColor
    }

    override fun getPillBackgroundColors(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(getPillBackgroundOnColor(), getPillBackgroundOffColor())
        )
    }

    override fun getSectionTitleTextColor(): Int {
        return sectionTitleTextColor
    }

    /**
     * These protected getters are not part of FilterTheme; the drawable and color-list builders in
     * this class read their values through them.
     */
    protected fun getChecklistOffColor(): Int {
        return checklistOffColor
    }

    protected fun getChecklistOnColor(): Int {
        return checklistOnColor
    }

    protected fun getPillBackgroundOffColor(): Int {
        return pillBackgroundOffColor
    }

    protected fun getPillBackgroundOnColor(): Int {
        return pillBackgroundOnColor
    }

    protected fun getPillBorderOffColor(): Int {
        return pillBorderOffColor
    }

    protected fun getPillBorderOnColor(): Int {
        return pillBorderOnColor
    }

    protected fun getPillTextOffColor(): Int {
        return pillTextOffColor
    }

    protected fun getPillTextOnColor(): Int {
        return pillTextOnColor
    }

    protected fun getButtonOnCircleColor(): Int {
        return buttonOnCircleColor
    }

    protected fun getSliderRangeColor(): Int {
        return sliderRangeColor
    }

    protected fun getSliderHandleSelectedColor(): Int {
        return sliderHandleSelectedColor
    }

    protected fun getSliderLineBottomColor(): Int {
        return sliderLineBottomColor
    }

    protected fun getSliderLineTopColor(): Int {
        return sliderLineTopColor
    }

    protected fun getSliderHandleBorderColor(): Int {
        return sliderHandleBorderUnselectedColor
    }

    protected fun getSliderHandleUnselectedColor(): Int {
        return sliderHandleUnselectedColor
    }

    override fun getSliderTrackDrawable(context: Context): Drawable {
        // The cast throws if the resource is missing or is not a GradientDrawable, which matches
        // the non-null return type.
        val drawable = ContextCompat.getDrawable(context, R.drawable.shape_time_slider_track) as GradientDrawable
        // The first array entry is the gradient's start color and the second its end, so the
        // bottom line color comes first.
        drawable.colors = intArrayOf(
            getSliderLineBottomColor(),
            getSliderLineTopColor()
        )
        return drawable
    }

    override fun getSliderRangeDrawable(context: Context): Drawable? {
        // Returns null when the range shape resource cannot be loaded.
        var drawable = ContextCompat.getDrawable(context, R.drawable.shape_time_slider_range)
        if(drawable != null) {
            // The drawable is wrapped before tinting so DrawableCompat.setTint can apply the color
            // on all API levels.
            drawable = DrawableCompat.wrap(drawable!!)
            if(drawable != null) {
                DrawableCompat.setTint(drawable!!, getSliderRangeColor())
                return drawable
            }
        }
        return null
    }

    override fun getSliderThumbDrawable(context: Context): Drawable {
        //Creating the pressed state
        val selectedDrawable = ContextCompat.getDrawable(context, R.drawable.layer_list_time_slider_thumb)?.mutate() as? LayerDrawable
        // mutate gives each loaded copy its own state, so the pressed and unpressed strokes and
        // tints do not overwrite each other. The safe casts leave a state unstyled, rather than
        // failing, if the layer list or a layer is missing. The stroke width of 1 is in pixels.
        selectedDrawable?.findDrawableByLayerId(R.id.thumb_outline)?.let { outline ->
            (outline as? GradientDrawable)?.setStroke(
                /* width= */ 1, getSliderHandleSelectedColor()
            )
        }
        selectedDrawable?.findDrawableByLayerId(R.id.thumb_fill)?.let { fill ->
            tintDrawable(fill, getSliderHandleSelectedColor())
        }

        //Creating the unpressed state
        val unselectedDrawable = ContextCompat.getDrawable(context, R.drawable.layer_list_time_slider_thumb)?.mutate() as? LayerDrawable
        // The unpressed copy differs from the pressed one only in using the border color for the
        // outline and the unselected color for the fill.
        unselectedDrawable?.findDrawableByLayerId(R.id.thumb_outline)?.let { outline ->
            (outline as? GradientDrawable)?.setStroke(
                /* width= */ 1, getSliderHandleBorderColor()
            )
        }
        unselectedDrawable?.findDrawableByLayerId(R.id.thumb_fill)?.let { fill ->
            tintDrawable(fill, getSliderHandleUnselectedColor())
        }

        return StateListDrawable().apply {
            // The pressed entry must come first, because a StateListDrawable picks the first
            // matching entry.
            addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
            // An empty state set matches every state, so this entry acts as the fallback and would
            // hide the pressed entry if added first.
            addState(intArrayOf(), unselectedDrawable)
        }
    }

    override fun getCheckmarkDrawable(context: Context): Drawable {
        // setTint applies a tint, unlike tintDrawable's color filter; if a resource is missing,
        // that state has no drawable.
        val checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checkmark_on)?.apply {
            setTint(getChecklistOnColor())
        }
        val uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checkmark_off)?.apply {
            setTint(getChecklistOffColor())
        }

        // Create a StateListDrawable to handle checked/unchecked states
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
            // The empty state set matches anything not already matched by the checked entry above,
            // so it must stay last.
            addState(intArrayOf(), uncheckedDrawable) // Default (unchecked) state
        }
    }

    override fun getActiveFilterIcon(context: Context): Drawable? {
        // The active icon is the plain filter icon with the tinted circle drawn on top, because
        // LayerDrawable draws its layers in array order.
        val filterIcon = getFilterIcon(context)
        val onCircle = ContextCompat.getDrawable(context, R.drawable.ic_filter_on)
        if(onCircle != null) {
            tintDrawable(onCircle, getButtonOnCircleColor())
        }
        // Returns null if either the filter icon or the circle resource cannot be loaded.
        return if(filterIcon != null && onCircle != null) {
            LayerDrawable(arrayOf(getFilterIcon(context), onCircle))
        } else {
            null
        }
    }

    override fun getFilterIcon(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.ic_filter)
    }

    /**
     * Resolves a theme color by checking first for an override stored under the color resource's name,
     * then falling back to the given default, and if that is null, to the color resource itself.
     */
    protected fun resolveThemeColor(context: Context, colorResId: Int, default: Int?): Int {
        // The override is looked up under the name Theme.getResourceName gives for the resource
        // id, so any color resolved here can be replaced without adding a field.
        val overrideColor = Theme.getCachedColor(context, Theme.getResourceName(colorResId), false)
        // The first non-null value wins: with no override and a null default, as when a cached
        // filter color is absent, the result is the resource's own color.
        return overrideColor ?: default ?: Theme.getColor(context, colorResId)
    }

    fun tintDrawable(drawable: Drawable, color: Int) {
        // BlendModeColorFilter exists from API 29 (Q), so older versions use the deprecated
        // PorterDuff overload. SRC_IN keeps the drawable's alpha shape and replaces its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
