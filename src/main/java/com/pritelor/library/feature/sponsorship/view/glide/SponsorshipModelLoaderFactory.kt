package com.pritelor.library.feature.sponsorship.view.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import java.io.InputStream

/**
 * Used to decode SponsorshipViewModel models to InputStream objects.
 * This is to manage the fact the we have a per data size image: the loader picks the image
 * url matching the requested width.
 */
class SponsorshipModelLoaderFactory : ModelLoaderFactory<SponsorshipViewModel, InputStream> {

  /**
   * Nothing is built up front, so there is nothing to release.
   */
  override fun teardown() = Unit

  override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SponsorshipViewModel, InputStream> {
    // Fetching is delegated to whichever loader is registered for GlideUrl, so this factory only
    // picks the URL.
    val loader: ModelLoader<GlideUrl, InputStream> = multiFactory.build(
        GlideUrl::class.java, InputStream::class.java)
    // A new loader is returned on every build call.
    return SponsorshipGlideUrlLoader(loader)
  }
}
