/*
 * Defines a timed schedule item with a title, start and stop times, a venue and actions. Each item
 * belongs to a section and takes its day from that section. Implementations must report how they
 * differ from another item through diff.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

import org.threeten.bp.ZonedDateTime

interface TemporalItemViewModel : ScheduleViewModel {

    val title: String
    val timeStart: ZonedDateTime?
    val timeStop: ZonedDateTime?
    val venue: String?
    val actions: Map<ActionType, ActionModel>

    override val day: ZonedDateTime?
        get() = section.day

    val section: ScheduleSectionViewModel

    fun diff(item: TemporalItemViewModel): Map<String, Any?>?

    companion object
}
