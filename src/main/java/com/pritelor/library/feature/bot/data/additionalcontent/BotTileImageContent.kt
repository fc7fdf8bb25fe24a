/*
 * Tile image with its URL, accessibility text and one of two scale types.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotTileImageContent(val url: String, val scaleType: ScaleType, val accessibilityText: String) {

    enum class ScaleType {
        CENTER, CROPPED
    }

}
