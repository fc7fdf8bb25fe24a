package com.pritelor.library.feature.filters.domain

import org.threeten.bp.ZonedDateTime

/**
 * Filterable item placed in time by its day and its start and end instants.
 */
interface TemporalFilterable : Filterable {

    val day: ZonedDateTime

    val start: ZonedDateTime

    val end: ZonedDateTime
}
