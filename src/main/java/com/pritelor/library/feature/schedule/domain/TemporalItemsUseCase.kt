package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem

import io.reactivex.Observable

/**
 * Defines a service that returns [TemporalScheduleItem] implementations
 */
interface TemporalItemsUseCase : ScheduleUseCase {
  /**
   * Load the items to display on the schedule
   *
   * @return A list of transformed items
   */
  fun loadItems(): Observable<List<TemporalScheduleItem>>
}
