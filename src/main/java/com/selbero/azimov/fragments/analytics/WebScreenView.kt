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
   * Holds only the embedded flag at first; subclasses read it through getParams.
   */
  private val params: MutableMap<String, Any> = mutableMapOf()
  
  init {
    params["embedded"] = embedded
  }
  
  override fun getScreenId(): String {
    return nav.urlString(false);
  }
  
  /**
   * Returns the same instance, typed read-only, not a copy.
   */
  protected fun getParams(): Map<String, Any> {
    return params
  }
  
  override fun getTitle(): String? {
    return nav.displayTitle
  }
  
}
