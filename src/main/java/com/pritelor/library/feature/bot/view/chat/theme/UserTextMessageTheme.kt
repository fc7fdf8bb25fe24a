/*
 * Text-bubble styling with the same shape as DefaultTextMessageTheme, but drawn from the
 * user-specific colors and keys. Shared values are forwarded to the wrapped ChatMessageTheme, and
 * each styling value is fetched again on every read.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme

class UserTextMessageTheme(
        private val chatMessageTheme: ChatMessageTheme,
        private val context: Context): TextMessageTheme, ChatMessageTheme by chatMessageTheme {
    override val backgroundColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_user_bg)
    override val textColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_user_textColor)
    override val textStyle: Int
        get() = Theme.getIntOrDefault("chat_bubble_user_textStyle", R.integer.chat_bubble_user_textStyle)
    override val textSize: Float
        get() = Theme.getDimension("chat_bubble_user_textSize", R.dimen.chat_bubble_user_textSize)
}
