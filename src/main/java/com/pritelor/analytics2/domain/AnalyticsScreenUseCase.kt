/*
 * Declares screen tracking with a caller-supplied transform that anonymizes the view.
 */
package com.pritelor.analytics2.domain

interface AnalyticsScreenUseCase {
    fun <T : ScreenView> trackScreen(screenView: T, anonymize: (T) -> T)
}
