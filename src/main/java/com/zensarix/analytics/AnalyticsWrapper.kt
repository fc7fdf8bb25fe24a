package com.zensarix.analytics

/**
 * One analytics backend: AnalyticsManager forwards each event and screen to every wrapper.
 */
interface AnalyticsWrapper {
    fun reportEvent(action: String, label: String, category: String)

    fun reportScreen(screenName: String)
}
