/*
 * Reports the venue list screen to analytics: id and title come from the Nav, the name is fixed,
 * and the activity stays weakly held.
 */
package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

class VenueListScreenView(
  private val nav: Nav,
  private val weakActivity: WeakReference<Activity>
  ): ScreenView {
  /**
   * A new empty map is built on every read, so nothing is shared between reads.
   */
  override val extras: Map<String, Any> get() {
    return mutableMapOf()
  }

  override val screenId: String get() {
    return nav.toUrlString(false);
  }

  override val activityRef: WeakReference<Activity> get() {
    return weakActivity
  }

  override val title: String? get() {
    return nav.displayTitle
  }

  override val name: String get() {
    return "venue list"
  }

}
