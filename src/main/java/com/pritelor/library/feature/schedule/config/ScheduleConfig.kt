/*
 * Schedule feature settings: agenda force login, hiding filters and the default timezone.
 */
package com.pritelor.library.feature.schedule.config

interface ScheduleConfig {
    val isAgendaForceLogin: Boolean
    val isHideFilters: Boolean
    val defaultTimezone: String
}
