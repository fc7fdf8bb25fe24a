/*
 * Extension functions on AnalyticsService that flatten a user, or the app info and config, into
 * trait maps. A null user gives an empty map.
 */
package com.pritelor.analytics2.data

import com.pritelor.core.model.AppInfo
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.User

fun AnalyticsService.getExternalIdTraits(user: User?): Map<String, Any?> {
    return user?.run {
        // Each non-Eventbase account becomes one provider-to-userId entry; if two accounts share a
        // provider, the later one overwrites the earlier.
        accounts.filterNot { it is EventbaseAccount }
            .associateTo(mutableMapOf<String, Any?>()) { it.provider to it.userId }
    } ?: emptyMap()
}

fun AnalyticsService.getIdentifyTraits(user: User?): Map<String, Any?> {
    return user?.run {
        val traits = mutableMapOf<String, Any?>(
            "rawEbId" to user.userId
        )
        // Name and email traits are added only when a profile is present, with null fields sent as
        // "".
        profile.ifPresent {
            traits.apply {
                put("firstName", it.firstName ?: "")
                put("lastName", it.lastName ?: "")
                put("email", it.email ?: "")
            }
        }

        return@run traits
    } ?: emptyMap()
}

fun AnalyticsService.getAppInfoTraits(appInfo: AppInfo, config: AnalyticsConfig): Map<String, Any?> {
    // A disabled config reports "off" whatever the anonymous flag; otherwise the flag selects
    // "anonymous" or "full".
    val privacySetting = when {
        !config.isEnabled -> "off"
        config.isAnonymous -> "anonymous"
        !config.isAnonymous -> "full"
        else -> "off"
    }

    val traits = mutableMapOf<String, Any?>()
    traits.apply {
        put("appCode", appInfo.appCode)
        // Nullable fields are replaced by ""; appCode and scheduleVersion are put as they are.
        put("eventCode", appInfo.eventCode ?: "")
        put("scheduleDbVersion", appInfo.scheduleVersion)
        put("attendeeDbVersion", appInfo.attendeeVersion ?: "")
        put("eventbaseHostProtocol", appInfo.eventbaseUri.scheme ?: "")
        put("eventbaseHost", appInfo.eventbaseUri.host ?: "")
        put("privacySetting", privacySetting)
    }
    return traits
}
