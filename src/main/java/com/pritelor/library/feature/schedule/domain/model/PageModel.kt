/*
 * An immutable page value whose scheduleMap is the grouped items map it was given.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.domain.Page
import com.pritelor.library.feature.schedule.view.model.AuthState

/**
 * Default Page implementation
 */
data class PageModel(override val name: String,
                     private val items: Map<SessionGroup, List<ScheduleItem>>,
                     override val pageType: PageType,
                     private val filterId: String? = null,
                     override val authState: AuthState? = null) : Page {
  override val scheduleMap: Map<SessionGroup, List<ScheduleItem>>
    get() = items

  /**
   * This is the filter ID, so a page built without one has a null pageId.
   */
  override val pageId: String?
    get() = filterId
}
