/*
 * A snapshot of device, app and event metadata built from AppInfoProvider.Fields. Many missing
 * strings are replaced by empty strings, and a missing base URL by an empty Uri. The properties
 * are open so subclasses can override them.
 */
package com.pritelor.core.model

import android.net.Uri

open class AppInfo(fields: AppInfoProvider.Fields) {
    open val advertisingId = fields.advertisingId

    open val deviceId = fields.deviceId ?: ""
    open val platformVersion = fields.osVersion ?: ""
    open val brand = fields.brand ?: ""
    open val device = fields.device ?: ""
    open val model = fields.model ?: ""

    open val packageId = fields.packageName ?: ""
    open val productVersion = fields.productVersion ?: ""
    open val appName = fields.appVersion
    open val build = fields.buildNumber
    open val appCode = fields.schemaVersion ?: ""

    open val eventbaseUri = fields.baseUrl ?: Uri.parse("")
    open val eventCode = fields.databaseName
    open val attendeeVersion = fields.attendeeInfo

    open val scheduleVersion = fields.databaseVersion

    /**
     * An empty cluster group becomes null, so clusterGroupOrDefault returns missing_cluster_group
     * for both null and empty input.
     */
    open val clusterGroup = fields.clusterGroup?.takeIf { it.isNotEmpty() }
    val clusterGroupOrDefault: String
        get() = clusterGroup ?: "missing_cluster_group"

    open val extraInfo = fields.attendeeGroupCode ?: ""

    companion object
}
