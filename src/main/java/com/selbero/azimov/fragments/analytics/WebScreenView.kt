package com.selbero.azimov.fragments.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

abstract class WebScreenView(
  private val nav: Nav,
  embedded: Boolean,
  weakActivity: WeakReference<Activity>): ScreenView {
  
  /**
   * Holds only the embedded flag at first; subclasses add to the same instance, not a copy.
   */
  protected val params: MutableMap<String, Any> = mutableMapOf()
  
  init {
    params["embedded"] = embedded
  }
  
  override val screenId: String get() {
    return nav.toUrlString(false);
  }
  
  override val title: String? get() {
    return nav.displayTitle
  }
  
}
