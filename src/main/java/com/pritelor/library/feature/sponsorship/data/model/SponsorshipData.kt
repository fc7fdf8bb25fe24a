package com.pritelor.library.feature.sponsorship.data.model

/**
 * Represents sponsorship data that is consumed by the sponsorship feature.
 */
data class SponsorshipData(
    val configuration: Config = Config(0),
    val assets: List<Asset> = listOf(),
    /**
     * Represents expiration time of sponsorship data.
     */
    val expires: Long = 0L
) {

    /**
     * Cached JSON carries this as display_interval. Empty data uses 0.
     */
    data class Config(
        val displayInterval: Int
    )

    /**
     * Keys are snake_case in cached JSON, e.g. alt_text_color for altTextColor.
     */
    data class Asset(
        val images: List<Image>,
        val altText: String,
        val altTextColor: String,
        val link: String?,
        val color: String
    ) {
        data class Image(
            val url: String,
            val width: Int,
            val height: Int
        )
    }
}
