/*
 * Image shown on a tile, with its scaling mode and accessibility text.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class TileImageContent(
    val url: String,
    val scaleType: ScaleType,
    val accessibilityText: String,
) {
    enum class ScaleType {
        CENTER,
        CROPPED
    }
}
