/*
 * Turns a stream of schedule item lists into a stream of pages. Each emitted list goes through the
 * filter, then the augmenter, then the grouper. The grouped map is then wrapped with this use
 * case's title, page type and filter name.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.PageModel
import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SessionGroup

import io.reactivex.Observable

/**
 * Builds schedule pages by filtering, augmenting and grouping the schedule items.
 */
open class SchedulePageUseCase(open val title: String,
                               open val filter: ScheduleListFilter,
                               open val augmenter: ScheduleListAugmenter,
                               open val grouper: ScheduleListGrouper,
                               open val pageType: PageType = PageType.Defaults.SCHEDULE) : PageUseCase {
  open val filterId: String?
    get() = filter.filterName

  /**
   * Grouping runs last, so it sees only the items the filter kept and the augmenter produced.
   */
  override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<Page> =
      upstream.compose(filter)
          .compose(augmenter)
          .compose(grouper)
          .map(this::map)

  /**
   * authState is always null here; subclasses can override to build a different page.
   */
  protected open fun map(scheduleMap: Map<SessionGroup, List<ScheduleItem>>): Page = PageModel(
      name = title,
      items = scheduleMap,
      pageType = pageType,
      filterId = filterId,
      authState = null
  )
}
