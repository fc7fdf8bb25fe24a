/*
 * Holds a parsed sponsorship response: a message, plus data with a display interval and a list of
 * assets, each with images, alt text, colors and an optional link.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming these classes and their members.
 */
@Keep
data class EventbaseSponsorshipResponse(
    val msg: String,
    val data: Data
) {
    @Keep
    data class Data(
        val configuration: Config,
        val assets: List<Asset>
    ) {
        @Keep
        data class Config(
            val displayInterval: Int
        )

        @Keep
        data class Asset(
            val images: List<Image>,
            val altText: String,
            val altTextColor: String,
            val link: String?,
            val color: String
        ) {
            @Keep
            data class Image(
                val url: String,
                val width: Int,
                val height: Int
            )
        }
    }
}
