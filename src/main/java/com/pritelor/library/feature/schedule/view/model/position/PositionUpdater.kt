/*
 * Builds and updates the combined page, day and per-page schedule positions for a schedule model.
 * createPositionData asks the generator for a target id per page, starts from the given position
 * data or builds initial data from those ids, then applies the position held by this instance
 * through updatePosition, which dispatches on its kind. Each update returns a copy of the data and
 * may attach a PositionUpdate telling the view where to scroll.
 */
package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.indexFromDay
import com.pritelor.library.feature.schedule.view.model.scheduleIndexFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromIndex

open class PositionUpdater(
    private val generator: NextPositionIdsGenerator,
    private val positionViewModel: PositionViewModel?
) {

    // region Position computation
    open fun createPositionData(
        model: ScheduleDataViewModel?,
        positionData: PositionDataViewModel?
    ): PositionDataViewModel? {
        // A null model yields null regardless of the existing position data.
        return if (model == null) null else {
            val pages = model.pages
            val nextPositionIdList = pages.map { generator.nextPositionId(it, positionViewModel) }
            (positionData ?: initialPositionData(model, nextPositionIdList))
                ?.let {
                    // Without a held position the existing or initial data is returned unchanged.
                    val position = positionViewModel ?: return it
                    updatePosition(position, it, model, nextPositionIdList)
                }
        }
    }

    /*
     * Determines the current position from the model consumed
     */
    protected open fun initialPositionData(
        model: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>,
        pageIndex: Int = 0
    ): PositionDataViewModel? =
        if (model == null) null
        else {
            // Initializing position
            val pages = model.pages
            val days = model.days
            val id = nextPositionIdList.getOrNull(pageIndex)
            // An id with no matching item on the page falls back to that page's first item, whose
            // day then sets both the day and page positions.
            val schedule = pages.scheduleViewModelFromId(pageIndex, id) ?: pages.scheduleViewModelFromIndex(pageIndex, 0)
            val daySection = schedule?.day
            // Both lists are built from the same pages, so zip pairs each page with its own id,
            // and each page gets the item matching its id.
            val schedules = pages.zip(nextPositionIdList).mapIndexed { index, pair ->
                val scheduleIndex = pages.scheduleIndexFromId(index, pair.second)
                PositionViewModel.Schedule(
                    scheduleIndex,
                    index,
                    pages.scheduleViewModelFromIndex(index, scheduleIndex)?.day
                )
            }
            val day = PositionViewModel.Day(
                days.indexFromDay(daySection),
                daySection
            )
            val page = PositionViewModel.Page(pageIndex, daySection)

            PositionDataViewModel(page, day, schedules)
        }

    /**
     * Dispatches on the held position's kind; the sealed class makes the when exhaustive.
     */
    protected open fun updatePosition(
        positionUpdate: PositionViewModel,
        positionData: PositionDataViewModel,
        model: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel =
        when (positionUpdate) {
            is PositionViewModel.Day ->
                updateForDay(positionUpdate, positionData, model, nextPositionIdList)
            is PositionViewModel.Schedule ->
                updateForSchedule(positionUpdate, positionData, model, nextPositionIdList)
            is PositionViewModel.Page ->
                updateForPage(positionUpdate, positionData, nextPositionIdList)
        }

    protected open fun updateForDay(
        position: PositionViewModel.Day,
        positionData: PositionDataViewModel,
        model: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {

        // Resolving which schedule should be positioned on each page
        val index = positionData.pagePosition.index ?: 0
        val pages = model?.pages
        // Every page is reset to its generator target regardless of the chosen day, and a smooth
        // update is emitted for the entry of the current page, taken as page 0 when its index is
        // null.
        val schedules = nextPositionIdList
            .mapIndexed { pageIndex, id ->
                val scheduleIndex = pages?.scheduleIndexFromId(pageIndex, id)
                val scheduleDay = pages?.scheduleViewModelFromIndex(pageIndex, scheduleIndex)?.day

                PositionViewModel.Schedule(scheduleIndex, pageIndex, scheduleDay)
            }
        val schedule = schedules.getOrNull(index)

        return positionData.copy(
            dayPosition = position,
            schedulePositions = schedules,
            update = schedule?.let { PositionUpdate(it, true) }
        )
    }

    protected open fun updateForSchedule(
        positionIntent: PositionViewModel.Schedule,
        positionData: PositionDataViewModel,
        model: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        // With a null page index, no entry is replaced by the intent.
        val pageIndex = positionData.pagePosition.index

        // Index of the day attached to the schedule selected
        val positionedDay = model?.days?.indexFromDay(positionIntent.day)

        // If different from current day, creates an update on this element
        val dayIndex = PositionViewModel.Day(positionedDay, positionIntent.day)
        // Uses data-class equality on index and day, so re-selecting an item of the current day
        // yields no day change and no update.
        val position = if (dayIndex == positionData.dayPosition) null else dayIndex

        // Updating other schedules
        val updatedSchedules: List<PositionViewModel.Schedule> =
            positionData.schedulePositions.mapIndexed { index, elt ->
                when {
                    // Example: an intent on page 1 for day D replaces page 1's entry; a page whose
                    // entry has another day is reset to its generator target, while a page already
                    // on D is kept.
                    pageIndex != null && index == pageIndex -> {
                        positionIntent
                    }
                    elt.day != positionIntent.day -> {
                        // Day differs from the selected schedule's day
                        val nextPositionId = nextPositionIdList.getOrNull(index)
                        // Selects the scheduled item of the next position id
                        val itemIndex = model?.pages?.scheduleIndexFromId(index, nextPositionId)
                        val shiftItemIndex =
                            model?.pages?.scheduleViewModelFromIndex(index, itemIndex)
                        PositionViewModel.Schedule(itemIndex, index, shiftItemIndex?.day)
                    }
                    else -> {
                        // Unchanged elt
                        elt
                    }
                }
            }
        val defaultPosition = positionData.dayPosition

        // Only a day change produces a smooth update; changes to the schedule entries alone carry
        // none.
        return positionData.copy(
            dayPosition = position ?: defaultPosition,
            schedulePositions = updatedSchedules,
            update = position?.let { PositionUpdate(it, true) }
        )
    }

    protected open fun updateForPage(
        position: PositionViewModel.Page,
        positionData: PositionDataViewModel,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        // Switching pages emits a non-smooth update to the schedule entry already stored for the
        // new page, or none if that page has no entry.
        val pageIndex = position.index ?: 0
        val schedule = positionData.schedulePositions.getOrNull(pageIndex)

        return positionData.copy(
            pagePosition = position,
            update = schedule?.let { PositionUpdate(it, false) }
        )
    }
    // endregion
}
