/*
 * Turns lists of schedule pages into page view models: createPageTransformer maps each emitted
 * list through transformPages, which calls transformPage for each page that has visible items.
 * transformPage builds an ordered map of section headers, item view models and empty-day
 * placeholders. Items are converted by per-class transformers held in a registry, which the
 * constructor seeds with session and sponsorship transformers.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.Page
import com.pritelor.library.feature.schedule.domain.model.ActionClonable
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultEventDayViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import io.reactivex.ObservableTransformer

open class ScheduleViewModelTransformer(
        protected open val semantics: ScheduleSemantics,
        config: ScheduleConfig
) {
    /**
     * Keyed by the exact runtime class, so an item whose class only subclasses a registered input
     * class finds no transformer.
     */
    private val transformers = mutableMapOf<Class<*>, ScheduleItemViewModelTransformer<*, *>>()

    init {
        registerTransformer(SessionViewModelTransformer())
        registerTransformer(SponsorshipViewModelTransformer())
    }

    open fun createPageTransformer(): ObservableTransformer<List<Page>, List<SchedulePageViewModel>> {
        return ObservableTransformer { upstream ->
            upstream.map { pageList ->
                transformPages(pageList)
            }
        }
    }

    fun registerTransformer(transformer: ScheduleItemViewModelTransformer<*, *>) {
        // A second transformer for the same input class replaces the first, which lets callers
        // override the defaults registered in init.
        transformers[transformer.inputClass.java] = transformer
    }

    open fun transformItem(
            scheduleItem: ScheduleItem,
            sectionViewModel: ScheduleSectionViewModel
    ): ScheduleViewModel? {
        // Only items implementing ActionClonable supply actions; all other items pass null.
        val actions = (scheduleItem as? ActionClonable)?.actions

        // Yields null when no transformer matches the item's class; the unchecked cast holds
        // because each transformer is stored under its own input class.
        @Suppress("UNCHECKED_CAST")
        return (transformers[scheduleItem.javaClass]
                as? ScheduleItemViewModelTransformer<ScheduleItem, ScheduleViewModel>)
                ?.transform(scheduleItem, sectionViewModel, actions)
    }

    open fun transformPage(page: Page): Map<Any, ScheduleViewModel> {
        // mutableMapOf keeps insertion order, so each section header precedes its items; a
        // repeated id replaces the value but keeps its first position.
        val scheduleList = mutableMapOf<Any, ScheduleViewModel>()
        // Keys that are a DaySessionGroup get a day section; every other key shares the single TBA
        // section.
        page.scheduleMap.forEach { entry ->
            val section = when (entry.key) {
                is DaySessionGroup -> DaySectionViewModel((entry.key as DaySessionGroup).day)
                else -> TbaSectionViewModel
            }
            scheduleList[section.id] = section

            // Stays true when the group has no items or only filtered ones; an item whose
            // transform returns null still counts as shown.
            var isEmpty = true
            entry.value.forEach { scheduleItem ->
                // Do not display filtered out items
                if (scheduleItem is FilteredScheduleItem) {
                    return@forEach
                }

                isEmpty = false

                transformItem(scheduleItem, section)?.also { sectionViewModel ->
                    scheduleList[sectionViewModel.id] = sectionViewModel
                }
            }

            if (isEmpty) {
                createEmptyDayViewModel(page.pageType, section)?.also {
                    scheduleList[it.id] = it
                }
            }
        }
        return scheduleList
    }

    open fun createEmptyDayViewModel(pageType: PageType, sectionViewModel: ScheduleSectionViewModel): ScheduleEmptyDayViewModel? {
        // Other page types get null, leaving the day with only its header.
        return when (pageType) {
            PageType.Defaults.MY_AGENDA -> DefaultScheduleEmptyDayViewModel(
                    semantics.agendaEmptyDayTitle,
                    semantics.agendaEmptyDaySubtitle,
                    sectionViewModel.day
            )
            PageType.Defaults.SCHEDULE -> DefaultScheduleEmptyDayViewModel(
                    semantics.scheduleEmptyDayTitle,
                    semantics.scheduleEmptyDaySubtitle,
                    sectionViewModel.day
            )
            else -> null
        }
    }

    open fun transformEventDay(eventDay: EventDay): EventDayViewModel = DefaultEventDayViewModel(
            eventDay.day,
            eventDay.hasSessions
    )

    open fun transformPages(pageList: List<Page>): List<SchedulePageViewModel> {
        // If all pages are empty, return no pages
        if (pageList.all { it.scheduleMap.isEmpty() }) {
            // An empty page list also lands here, since all is true on an empty list.
            return emptyList()
        }

        return pageList.map { page ->
            val schedule: Map<Any, ScheduleViewModel> = page.takeUnless {
                // A page whose items are all filtered, or that has no items, gets an empty map
                // instead of headers and placeholders, but still appears in the result.
                it.scheduleMap.values.flatten().all { it is FilteredScheduleItem }
            }?.let { transformPage(page) }.orEmpty()
            SchedulePageViewModel(page.name, schedule, page.pageType, page.pageId, page.authState)
        }
    }
}
