/*
 * Declares the colors and drawables the filters screen asks its theme for. Drawable getters take a
 * Context to load resources. Color getters take none, so implementations resolve colors
 * beforehand.
 */
package com.pritelor.library.feature.filters.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

interface FilterTheme {
    fun getActiveFilterIcon(context: Context): Drawable?
    fun getFilterIcon(context: Context): Drawable?

    fun getSliderTrackDrawable(context: Context): Drawable

    /**
     * Nullable returns let an implementation report that a drawable resource could not be loaded.
     */
    fun getSliderRangeDrawable(context: Context): Drawable?

    fun getSliderThumbDrawable(context: Context): Drawable

    fun getCheckmarkDrawable(context: Context): Drawable

    fun getPillBorderColors(): ColorStateList
    fun getPillTextColors(): ColorStateList
    fun getCloseButtonColor(): Int
    fun getPillBackgroundColors(): ColorStateList
    fun getSectionTitleTextColor(): Int
    fun getSectionHeaderTextColor(): Int
    fun getTimeSliderFontColor(): Int
    fun getExpanderOpenColor(): Int
    fun getExpanderClosedColor(): Int
    fun getResetTextColor(): Int
    fun getBackgroundColor(): Int
}
