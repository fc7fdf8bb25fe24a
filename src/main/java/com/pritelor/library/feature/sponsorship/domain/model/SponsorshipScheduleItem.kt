/*
 * Holds one sponsored banner entry of the schedule: its images, alternative text and that text's
 * color, an optional link, a background color and the day.
 */
package com.pritelor.library.feature.sponsorship.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import org.threeten.bp.ZonedDateTime

/**
 * The model for a single schedule item.
 *
 */
data class SponsorshipScheduleItem(
    override val id: ObjectIdentifier,
    val images: List<Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,
    override val day: ZonedDateTime
) : ScheduleItem {

    /**
     * Width and height give the aspect ratio the view holder applies before loading.
     */
    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    )
}
