/*
 * Styling for tile messages with a title, description, action row, image and divider. Values
 * shared by all bubbles are forwarded to the wrapped ChatMessageTheme. Everything TileMessageTheme
 * declares is fetched here again on each read.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

class DefaultTileMessageTheme(
        private val chatMessageTheme: ChatMessageTheme,
        private val context: Context
): TileMessageTheme, ChatMessageTheme by chatMessageTheme {
    override val backgroundColor: Int
        get() = Theme.getColor(context, R.color.chat_tile_bg)
    override val titleTextColor: Int
        get() = Theme.getColor(context, R.color.chat_tile_title_textColor)
    override val descriptionTextSize: Float
        get() = Theme.getDimension("chat_tile_description_textSize", R.dimen.chat_tile_description_textSize)
    override val actionTextStyle: Int
        get() = Theme.getIntOrDefault("chat_tile_action_textStyle", R.integer.chat_tile_action_textStyle)
    /**
     * Read as a pixel size straight from resources, bypassing Theme, so unlike the other values it
     * is not looked up by a string key.
     */
    override val imageHeight: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.chat_tile_image_height)
    override val dividerColor: Int
        get() = Theme.getColor(context, R.color.chat_tile_divider_color)
    override val arrowDrawable: Drawable
        get() {
            // A new drawable is built on every read, tinted with actionTextColor so the arrow
            // matches the action text.
            val builder = Theme.DrawableBuilder.fromResId(R.drawable.arrow_right)
            builder.setTint(actionTextColor)
            return builder.build()
        }
    override val titleTextStyle: Int
        get() = Theme.getIntOrDefault("chat_tile_title_textStyle", R.integer.chat_tile_title_textStyle)
    override val descriptionTextColor: Int
        get() = Theme.getColor(context, R.color.chat_tile_description_textColor)
    override val actionTextSize: Float
        get() = Theme.getDimension("chat_tile_action_textSize", R.dimen.chat_tile_action_textSize)
    override val descriptionTextStyle: Int
        get() = Theme.getIntOrDefault("chat_tile_description_textStyle", R.integer.chat_tile_description_textStyle)
    override val titleTextSize: Float
        get() = Theme.getDimension("chat_tile_title_textSize", R.dimen.chat_tile_title_textSize)
    override val actionTextColor: Int
        get() = Theme.getColor(context, R.color.chat_tile_action_textColor)
    /**
     * Tile-specific radius from its own key. The delegated cornerRadius still holds the shared
     * bubble radius, so the two can differ.
     */
    override val cornerRadius2: Float
        get() = Util.dipToPixels(Theme.getIntOrDefault("chat_tile_corner_radius", R.integer.chat_tile_corner_radius)).toFloat()
}
