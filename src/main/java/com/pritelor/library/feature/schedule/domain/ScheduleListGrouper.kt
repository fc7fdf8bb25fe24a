/*
 * Turns a stream of schedule item lists into maps from SessionGroup to that group's items.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SessionGroup
import io.reactivex.ObservableTransformer

interface ScheduleListGrouper : ObservableTransformer<List<ScheduleItem>, Map<SessionGroup, List<ScheduleItem>>>
