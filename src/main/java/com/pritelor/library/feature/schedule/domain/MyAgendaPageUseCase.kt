/*
 * Builds the my-agenda page as a SchedulePageUseCase fixed to the MY_AGENDA page type, whose map
 * step turns the grouped schedule into a PageModel.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.PageModel
import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SessionGroup

open class MyAgendaPageUseCase(title: String,
                          filter: ScheduleListFilter,
                          augmenter: ScheduleListAugmenter,
                          grouper: ScheduleListGrouper,
                          private val authUseCase: AuthUseCase,
                          private val config: ScheduleConfig) :
        SchedulePageUseCase(title, filter, augmenter, grouper, PageType.Defaults.MY_AGENDA) {
    /**
     * The auth state is read on each call and passed only when config.isAgendaForceLogin is true;
     * otherwise the page gets null.
     */
    override fun map(scheduleMap: Map<SessionGroup, List<ScheduleItem>>): Page =
            PageModel(title, scheduleMap, pageType, filterId, authUseCase.authState.takeIf { config.isAgendaForceLogin })

}
