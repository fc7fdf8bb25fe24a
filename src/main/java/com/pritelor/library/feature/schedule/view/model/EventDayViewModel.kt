/*
 * Defines the contract for a schedule day entry and its sessions flag.
 */
package com.pritelor.library.feature.schedule.view.model

import org.threeten.bp.ZonedDateTime

interface EventDayViewModel {

    val day: ZonedDateTime
    val hasSessions: Boolean
}
