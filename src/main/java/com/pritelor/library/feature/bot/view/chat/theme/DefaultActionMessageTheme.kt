/*
 * Supplies the look of actionable chat bubbles and forwards whatever it does not override to the
 * wrapped ChatMessageTheme. Every property is a getter, so colors, sizes and the arrow are fetched
 * again on each read rather than cached. cornerRadius is overridden here, so the wrapped theme's
 * corner radius is never used by this class.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

class DefaultActionMessageTheme(
    private val theme: ChatMessageTheme,
    private val context: Context,
    private val resources : Resources = context.resources) : ActionMessageTheme, ChatMessageTheme by theme {
    override val backgroundColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_actionable_bg)
    override val cornerRadius: Float
        get() = Util.dipToPixels(Theme.getIntOrDefault("chat_bubble_corner_radius", R.integer.chat_bubble_corner_radius)).toFloat()
    override val textColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_actionable_textColor)
    override val textStyle: Int
        get() = Theme.getIntOrDefault("chat_bubble_actionable_textStyle", R.integer.chat_bubble_actionable_textStyle)
    override val textSize: Float
        get() = Theme.getDimension("chat_bubble_actionable_textSize", R.dimen.chat_bubble_actionable_textSize)
    override val actionArrow: Drawable
        get() {
            // Builds a fresh drawable on every read, tinted with textColor so the arrow follows
            // the actionable text color.
            val builder = Theme.DrawableBuilder.fromResId(R.drawable.arrow_right)
            builder.setTint(textColor)
            return builder.build()
        }
    /**
     * Both elevations come from the Resources captured at construction, which defaults to the
     * context's, rather than from Theme lookups.
     */
    override val elevation: Float
        get() = resources.getDimension(R.dimen.chat_bubble_action_elevation)
    override val focusedElevation: Float
        get() = resources.getDimension(R.dimen.chat_bubble_action_elevation_focused)
}
