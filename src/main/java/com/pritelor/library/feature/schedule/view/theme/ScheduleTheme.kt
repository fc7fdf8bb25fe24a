/*
 * Describes the colors and drawables a schedule screen reads for its date selector, tabs and empty
 * view. applyTheme(context) is the hook that fills them in, so values read before it runs depend
 * on the implementation.
 */
package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

interface ScheduleTheme {
    @get:ColorInt
    val dateSelectorBackgroundColor: Int

    @get:ColorInt
    val dateSelectorSeparatorColor: Int

    val daySelectorDayOfWeekColorStateList: ColorStateList
    val daySelectorDayOfMonthColorStateList: ColorStateList
    /**
     * Meant to give each caller a drawable it can own rather than one shared instance.
     */
    fun copyDaySelectorIndicatorBackground(): Drawable?

    @get:ColorInt
    val tabSelectedTextColor: Int

    @get:ColorInt
    val tabUnselectedTextColor: Int

    @get:ColorInt
    val tabIndicatorColor: Int

    @get:ColorInt
    val tabBackgroundColor: Int

    @get:ColorInt
    val tabContainerBackgroundColor: Int

    @get:ColorInt
    val emptyViewImageTintColor: Int

    fun applyTheme(context: Context)
}
