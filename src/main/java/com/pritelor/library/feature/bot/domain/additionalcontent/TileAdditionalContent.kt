/*
 * Tile variant with a required title and link button, and an optional description and image.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class TileAdditionalContent(
    val title: String,
    val button: TileButton,
    val description: String?,
    val image: TileImageContent?,
) : AdditionalContent
