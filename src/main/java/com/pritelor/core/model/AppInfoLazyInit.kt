/*
 * A lazy initializer that, when run with an AppInfoProvider, subscribes to its app-info stream on
 * the IO scheduler. It copies each emitted AppInfo into crash-report attributes. An error ends the
 * updates, and its handler takes no action.
 */
package com.pritelor.core.model

import android.annotation.SuppressLint
import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.logging.CrashReportManager
import io.reactivex.schedulers.Schedulers

class AppInfoLazyInit(
    private val crashReportManager: CrashReportManager
) : LazyInitializer<AppInfoProvider>() {
    @SuppressLint("CheckResult")
    override fun run(appInfoProvider: AppInfoProvider) {
        appInfoProvider.observeInfo()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { info -> reportAppInfo(info) },
                { }
            )
    }

    private fun reportAppInfo(info: AppInfo) {
        crashReportManager.apply {
            setAttribute("app_code", info.appCode)

            val eventCode = info.eventCode
            // Null values clear the attribute instead of keeping an older emission's value, so
            // event_code and cluster_group follow the latest AppInfo.
            if (eventCode != null) {
                setAttribute("event_code", eventCode)
            } else {
                clearAttribute("event_code")
            }

            val clusterGroup = info.clusterGroup
            if (clusterGroup != null) {
                setAttribute("cluster_group", clusterGroup)
            } else {
                clearAttribute("cluster_group")
            }

            // These values are passed as Any, not as strings.
            setAttribute("eventbase_uri", info.eventbaseUri)
            setAttribute("schedule_database_version", info.scheduleVersion)
            setAttribute("product_version", info.productVersion)
        }
    }
}
