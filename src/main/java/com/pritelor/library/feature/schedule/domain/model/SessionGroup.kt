package com.pritelor.library.feature.schedule.domain.model

/**
 * Group sessions for display.
 *
 */
interface SessionGroup
