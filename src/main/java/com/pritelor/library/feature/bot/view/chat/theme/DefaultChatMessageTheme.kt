/*
 * Base values that the text, action and tile themes can forward to by delegation. Every value
 * except spacing is looked up again on each read.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

class DefaultChatMessageTheme(private val context: Context) : ChatMessageTheme {
    /**
     * Reads selectableItemBackground from the theme of the context passed in, not the stored one,
     * and returns null when that theme defines no value. The drawable is taken before recycle
     * because the TypedArray must not be read after it is returned.
     */
    override fun getSelectableBackground(context: Context): Drawable? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
        val drawable = if (typedArray.hasValue(0)) typedArray.getDrawable(0) else null
        typedArray.recycle()
        return drawable
    }

    override val cornerRadius: Float
        get() = Util.dipToPixels(Theme.getIntOrDefault("chat_bubble_corner_radius", R.integer.chat_bubble_corner_radius)).toFloat()

    /**
     * Computed once when the theme is constructed, unlike the getters below.
     */
    override val spacing: Int = Util.dipToPixels(16)

    override val pendingOpacity: Float
        get() = Theme.getFloat("chat_bubble_pending_opacity", R.dimen.chat_bubble_pending_opacity)

    override val errorOpacity: Float
        get() = Theme.getFloat("chat_bubble_error_opacity", R.dimen.chat_bubble_error_opacity)

    override val errorTextColor: Int
        get() = Theme.getColor(context, R.color.chat_bubble_error_textColor)
}
