/*
 * Adds an arrow drawable and resting and focused elevations to text-bubble styling.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.graphics.drawable.Drawable

interface ActionMessageTheme: TextMessageTheme {
    val actionArrow: Drawable
    val elevation: Float
    val focusedElevation: Float
}
