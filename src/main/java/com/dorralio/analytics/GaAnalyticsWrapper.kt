/*
 * Sends analytics hits as raw Measurement Protocol parameter maps through the injected service,
 * not through the SDK tracker. Each report takes a new GaTrackingModel, gets the shared keys from
 * toQueryMap and adds the hit-type keys on top. The map is then posted on the io scheduler, but
 * only when shouldLogAnalytics allows it. The companion's testOverride is shared by every
 * instance.
 */
package com.dorralio.analytics

import com.zensarix.analytics.AnalyticsWrapper
import rx.schedulers.Schedulers

class GaAnalyticsWrapper(val service: GoogleAnalyticsService) : AnalyticsWrapper {
    companion object {
        // For test purposes
        var testOverride = false

        /**
         * Returns a tracking id by matching buildType, so the local value assigned just above
         * decides which branch applies.
         */
        fun googleAnalyticsTrackingId(): String {
            val buildType = "production"
            return when (buildType) {
                "production" -> "UA-61649866-1"
                else -> "UA-61649866-2"
            }
        }
    }


    /**
     * Event hits add t=event plus category, action and label. put works here because toQueryMap
     * hands back a mutable HashMap, even though the result is typed as a read-only Map.
     */
    private fun makeEventMap(action: String, label: String, category: String): Map<String, String> {
        val trackingModel = GaTrackingModel()
        return toQueryMap(trackingModel).apply {
            put("t", "event")
            put("ec", category)
            put("ea", action)
            put("el", label)
        }
    }

    private fun makeScreenMap(screenName: String): Map<String, String> {
        val trackingModel = GaTrackingModel()
        return toQueryMap(trackingModel).apply {
            put("t", "screenview")
            put("cd", screenName)
        }
    }

    /**
     * When testOverride is set, hits are sent whatever the environment; otherwise sending depends
     * on the SDK auth being flagged as production.
     */
    private fun shouldLogAnalytics(): Boolean {
        return if (testOverride) {
            true
        } else {
            PackageHelper.isProductionApp()
        }
    }

    // Builds the Measurement Protocol parameters shared by every hit
    private fun toQueryMap(data: GaTrackingModel): HashMap<String, String> {
        // v=1 is the Measurement Protocol version, and cid identifies the client; a missing user
        // arrives here as id 0.
        val rawMap = HashMap<String, String>()
        rawMap["v"] = "1"

        rawMap["tid"] = data.gaTrackingId

        rawMap["cid"] = data.userId.toString()
        rawMap["an"] = "ZensaRix"
        rawMap["cd6"] = data.versionNumber

        // The cd1 to cd4 keys are added only when the model field is non-null, so an SDK with no
        // organization or cartel produces a map without them.
        data.leafId?.let { rawMap["cd1"] = it.toString() }
        data.leafName?.let { rawMap["cd2"] = it }
        data.cartelId?.let { rawMap["cd3"] = it.toString() }
        data.cartelName?.let { rawMap["cd4"] = it }
        rawMap["cd5"] = data.bundleId

        return rawMap
    }

    override fun reportEvent(action: String, label: String, category: String) {
        // The map is built before the gate, so it is built even when nothing is sent.
        val map = makeEventMap(action, label, category)
        if (shouldLogAnalytics()) {
            // subscribeOn moves the request onto an io thread, and nothing is sent until subscribe
            // is called.
            service.sendAnalytics(map)?.subscribeOn(Schedulers.io())
                ?.subscribe({
                    val message = "Sent Event with action: $action, label $label and category $category and map $map"
                }, {
                    val message = "Failed to send action: $action, label $label and category $category"
                })
        }
    }

    override fun reportScreen(screenName: String) {
        val map = makeScreenMap(screenName)
        if (shouldLogAnalytics()) {
            service.sendAnalytics(map)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val message = "Sent Event for screen: $screenName with map $map"
                }, {
                    val message = "Failed to send screen: $screenName"
                })
        }
    }

    /**
     * Appends key=value& for each entry in the map's iteration order, so {v=1, t=event} becomes
     * "?v=1&t=event&" or the same pairs in another order.
     */
    fun Map<String, String>.toUrl(): String {
        val url = StringBuilder()
        url.append("?")

        for ((key, value) in this) {
            url.append("$key=$value&")
        }
        return url.toString()
    }
}
