/*
 * Describes one schedule page: its name, its entries mapped by key, its page type, an optional
 * filter id and an optional auth state.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.library.feature.schedule.domain.model.PageType

data class SchedulePageViewModel(
    val name: String,
    val scheduleMap: Map<Any, ScheduleViewModel>,
    val pageType: PageType,
    val filterId: String?,
    val authState: AuthState?
)
