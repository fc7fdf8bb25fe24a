/*
 * Colors and text styling for a regular chat text bubble, looked up through Theme on each read.
 * Corner radius, opacities, spacing and the selectable background are forwarded to the wrapped
 * ChatMessageTheme.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme

class DefaultTextMessageTheme(
        private val chatMessageTheme: ChatMessageTheme,
        private val context: Context): TextMessageTheme, ChatMessageTheme by chatMessageTheme {
    override val backgroundColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_bg)
    override val textColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_textColor)
    override val textStyle: Int
        get() = Theme.getIntOrDefault("chat_bubble_textStyle", R.integer.chat_bubble_textStyle)
    override val textSize: Float
        get() = Theme.getDimension("chat_bubble_textSize", R.dimen.chat_bubble_textSize)
}
