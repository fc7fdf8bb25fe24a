/*
 * Declares what the schedule feature's app component exposes: use cases for days, temporal items,
 * actions, authentication and pages. It also exposes the semantics and config that the screen
 * component passes to its transformer and empty-view builder.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase
import com.pritelor.library.feature.schedule.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.PagesUseCase
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

interface ScheduleAppComponent : AppComponent {

    val allDaysUseCase: AllDaysUseCase
    val allTemporalItemsUseCase: AllTemporalItemsUseCase
    val actionsUseCase: ActionsUseCase
    val authUseCase: AuthUseCase
    val pagesUseCase: PagesUseCase
    val semantics: ScheduleSemantics
    val config: ScheduleConfig

    /**
     * ScheduleAppComponentLazyInit calls this last, after it registers any database-update
     * listener.
     */
    fun start()

}
