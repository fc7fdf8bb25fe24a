/*
 * Fans analytics events and screen views out to every registered wrapper, while itself acting as a
 * wrapper. One shared instance is reachable through the companion, where wrappers are also added.
 * A report reaches only the wrappers present when it is made, so wrappers must be added before
 * reporting starts.
 */
package com.zensarix.analytics

import com.zensarix.reactive.TextUtils

class AnalyticsManager : AnalyticsWrapper {
    /**
     * Kept in insertion order and not deduplicated, so a wrapper added twice receives each report
     * twice.
     */
    private val wrappers: ArrayList<AnalyticsWrapper> = ArrayList()

    /**
     * Events with a null or empty action or category are silently dropped and reach no
     * wrapper.
     */
    override fun reportEvent(action: String, label: String, category: String) {
        if (!TextUtils.isEmpty(action)
            && !TextUtils.isEmpty(category)
        ) {
            this.wrappers.forEach { it.reportEvent(action, label, category) }
        }
    }

    /**
     * A null or empty screen name reaches no wrapper.
     */
    override fun reportScreen(screenName: String) {
        if (!TextUtils.isEmpty(screenName)) {
            this.wrappers.forEach { it.reportScreen(screenName) }
        }
    }

    fun addWrapper(wrapper: AnalyticsWrapper) {
        this.wrappers.add(wrapper)
    }

    companion object {

        private val instance: AnalyticsManager = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager {
            return instance
        }

        fun addWrapper(analyticsWrapper: AnalyticsWrapper) {
            AnalyticsManager.getInstance().addWrapper(analyticsWrapper)
        }
    }
}
