/*
 * Supplies the styling of suggestion chips, including a border and resting and focused elevations.
 * SuggestionChipMessageTheme does not extend ChatMessageTheme, so there is no delegate and every
 * value, the corner radius included, is defined here. Colors, sizes and styles go through Theme on
 * each read. The elevations are read from the Resources given at construction, which defaults to
 * the context's.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.content.res.Resources

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

class DefaultSuggestionChipMessageTheme(
    private val context: Context,
    private val resources : Resources = context.resources) : SuggestionChipMessageTheme {

    override val backgroundColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_suggestion_chip_bg)
    /**
     * Uses the same key and default as the chat-bubble corner radius.
     */
    override val cornerRadius: Float
        get() = Util.dipToPixels(Theme.getIntOrDefault("chat_bubble_corner_radius", R.integer.chat_bubble_corner_radius)).toFloat()
    override val textColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_suggestion_chip_textColor)
    override val textStyle: Int
        get() = Theme.getIntOrDefault("chat_bubble_suggestion_chip_textStyle", R.integer.chat_bubble_suggestion_chip_textStyle)
    override val textSize: Float
        get() = Theme.getDimension("chat_bubble_suggestion_chip_textSize", R.dimen.chat_bubble_suggestion_chip_textSize)
    override val borderColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_suggestion_chip_border)
    /**
     * Theme yields an integer that Util.dipToPixels converts, so the width stays an Int.
     */
    override val borderWidth: Int
        get() = Util.dipToPixels(Theme.getIntOrDefault("chat_bubble_suggestion_chip_border_width", R.integer.chat_bubble_suggestion_chip_border_width))
    override val elevation: Float
        get() = resources.getDimension(R.dimen.chat_bubble_suggestion_chip_elevation)
    override val focusedElevation: Float
        get() = resources.getDimension(R.dimen.chat_bubble_suggestion_chip_elevation_focused)
}
