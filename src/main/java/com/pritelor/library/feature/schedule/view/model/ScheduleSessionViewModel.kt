/*
 * Holds the display data for one session and compares it field by field with another session. The
 * session's day comes from its section through TemporalItemViewModel, so a session placed under
 * TbaSectionViewModel has a null day.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

import org.threeten.bp.ZonedDateTime

data class ScheduleSessionViewModel(
    override val id: ObjectIdentifier,
    override val title: String,
    override val timeStart: ZonedDateTime?,
    override val timeStop: ZonedDateTime?,
    val isTba: Boolean,
    override val venue: String?,
    override val actions: Map<ActionType, ActionModel>,
    override val section: ScheduleSectionViewModel
) : TemporalItemViewModel {

    // Collects the values of the given item that differ from this one, or null if nothing differs
    override fun diff(item: TemporalItemViewModel): Map<String, Any?>? {
        // Other TemporalItemViewModel types return null, the same result as no differences, so
        // callers cannot tell these two cases apart.
        if (item !is ScheduleSessionViewModel) return null
        // Each changed key maps to the other item's value, so titles "A" and "B" give {title=B}.
        // The id is never compared.
        val changes = mutableMapOf<String, Any?>()
        if (title != item.title) changes["title"] = item.title
        if (timeStart != item.timeStart) changes["timeStart"] = item.timeStart
        if (timeStop != item.timeStop) changes["timeStop"] = item.timeStop
        if (isTba != item.isTba) changes["isTba"] = item.isTba
        if (venue != item.venue) changes["venue"] = item.venue
        if (section != item.section) changes["section"] = item.section
        if (actions != item.actions) changes["actions"] = item.actions
        // The day is derived from the section, so a section with a different day reports both the
        // "section" key and the "day" key.
        if (day != item.day) changes["day"] = item.day
        return if (changes.isEmpty()) null else changes
    }

    companion object
}
