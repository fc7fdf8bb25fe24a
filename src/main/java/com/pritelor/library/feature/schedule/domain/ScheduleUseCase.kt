package com.pritelor.library.feature.schedule.domain

/**
 * Marker for schedule use cases.
 */
interface ScheduleUseCase
