package com.pritelor.library.feature.schedule.view

/**
 * The schedule screen's view contract, implemented by [ScheduleFragment].
 */
interface ScheduleView
