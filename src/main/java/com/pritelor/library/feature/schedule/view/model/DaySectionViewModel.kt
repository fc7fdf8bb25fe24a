/*
 * Represents a schedule section tied to one day. It replaces the interface's null day with a real
 * one. The day also serves as the section's id, and equality and hashing look only at that day, so
 * two sections built from equal ZonedDateTime values match.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

class DaySectionViewModel(
    override val day: ZonedDateTime
) : ScheduleSectionViewModel {

    private val sectionId: Any = day

    override val id: Any
        get() = sectionId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DaySectionViewModel) return false

        if (day != other.day) return false

        return true
    }

    override fun hashCode(): Int {
        return day.hashCode()
    }

    override fun toString(): String {
        return "DaySectionViewModel(day=$day)"
    }
}
