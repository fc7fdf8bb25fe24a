package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class VenueListScreenView(
  private val nav: Nav,
  private val weakActivity: WeakReference<Activity>
  ): ScreenView {
  override fun getExtras(): Map<String, Any> {
    // Returns a new empty map on each call; this screen sends no extra parameters.
    return mutableMapOf()
  }

  override fun getScreenId(): String {
    return nav.urlString(false);
  }

  override fun getActivityRef(): WeakReference<Activity>? {
    return weakActivity
  }

  override fun getTitle(): String? {
    return nav.displayTitle
  }

  override fun getName(): String? {
    // A fixed name, unlike the title, which comes from the nav.
    return "venue list"
  }

}
