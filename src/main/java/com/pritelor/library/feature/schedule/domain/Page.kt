/*
 * Describes one schedule page as given to the view: its id, name, type, items grouped by
 * SessionGroup and an auth state that may be null.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.view.model.AuthState

interface Page {
    val pageId: String?
    val name: String
    val scheduleMap: Map<SessionGroup, List<ScheduleItem>>
    val pageType: PageType
    val authState: AuthState?
}
