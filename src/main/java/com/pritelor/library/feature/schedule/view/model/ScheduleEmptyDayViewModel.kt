/*
 * Adds title and subtitle text to a schedule entry that stands for an empty day.
 */
package com.pritelor.library.feature.schedule.view.model

interface ScheduleEmptyDayViewModel : ScheduleViewModel {

    val title: String
    val subtitle: String
}
