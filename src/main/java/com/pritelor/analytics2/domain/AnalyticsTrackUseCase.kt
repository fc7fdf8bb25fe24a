/*
 * Declares event tracking, where anonymize defaults to returning the event unchanged.
 */
package com.pritelor.analytics2.domain

interface AnalyticsTrackUseCase {
    fun <T : TrackEvent> track(event: T, anonymize: (T) -> T = { it })
}
