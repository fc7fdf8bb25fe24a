package com.pritelor.library.feature.sponsorship.view.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import org.threeten.bp.ZonedDateTime

data class SponsorshipViewModel(
    override val id: ObjectIdentifier,
    override val day: ZonedDateTime?,
    val images: List<ImageViewModel>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String
) : ScheduleViewModel {

  /**
   * Finds an image url to use from the set of available images. The smallest image with a width
   * that is the same or bigger than required will be used; if there is none it will fall
   * back *down* to the biggest bitmap available.
   *
   * If no images at all are available you will get null.
   */
  fun getImageUrl(width: Int): String? {
    // Example: widths 100, 200 and 400 with 150 requested pick 200; with 500 requested none
    // qualify.
    val url = images.filter { it.width >= width }
        .minByOrNull { it.width }
        ?.url
    if (url != null) {
      return url
    }
    // Falls back to the widest image, which gives 400 in the example above. An empty list gives
    // null.
    return images.maxByOrNull { it.width }?.url
  }

  /**
   * Returns a set of the alternative bitmap urls available within this image
   * above a certain width requirement.
   */
  fun getImageUrls(width: Int): List<String> =
      images.filter { it.width >= width }.map { it.url }.distinct()

  /**
   * The URL, width and height of one available image size.
   */
  data class ImageViewModel(
      val url: String,
      val width: Int,
      val height: Int
  )
}
