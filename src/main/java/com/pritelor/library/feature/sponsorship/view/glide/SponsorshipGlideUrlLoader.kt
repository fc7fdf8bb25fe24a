/*
 * Lets Glide load a SponsorshipViewModel by picking image URLs that suit the requested width, then
 * handing them to the wrapped GlideUrl loader to fetch.
 */
package com.pritelor.library.feature.sponsorship.view.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import java.io.InputStream

open class SponsorshipGlideUrlLoader(
    concreteLoader: ModelLoader<GlideUrl, InputStream>
) : BaseGlideUrlLoader<SponsorshipViewModel>(concreteLoader) {

  /**
   * Claims every SponsorshipViewModel, so Glide never passes one on to another loader.
   */
  override fun handles(model: SponsorshipViewModel): Boolean = true

  /**
   * For images 300 and 600 wide, width 400 picks the 600 URL and width 800 falls back to the 600
   * URL.
   */
  override fun getUrl(
      model: SponsorshipViewModel?,
      width: Int,
      height: Int,
      options: Options
  ): String = model?.getImageUrl(width) ?: ""

  override fun getAlternateUrls(
      model: SponsorshipViewModel?,
      width: Int,
      height: Int,
      options: Options
  ): List<String> = model?.getImageUrls(width) ?: mutableListOf()
}
