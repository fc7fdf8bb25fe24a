package com.pritelor.library.feature.schedule.domain.model

/**
 * Group for sessions that have their times tba
 */
object TbaSessionGroup : SessionGroup
