/*
 * Builds a plain-text diagnostics block for user feedback. It combines AppInfo's device, app and
 * event fields with live state from app components: the current user, push registration, beacon
 * scanning, the favorites sync timestamp and unsynced session counts. The components are looked up
 * through Product on every call, so the text reflects their state at that moment.
 */
@file:JvmName("AppInfoUtil")

package com.pritelor.core.model

import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.user.UserManager
import com.pritelor.push.PushAppComponent
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.util.FavoriteUtil

/**
 * An extension on AppInfo, so names like brand, eventCode and clusterGroupOrDefault in the
 * template read the receiver's properties.
 */
fun AppInfo.toFeedbackString(): String {
    val product = Product.getInstance()
    val prefs = Prefs.getDefault()

    val userManager = product.getAppComponent(UserManager::class.java)
    val beaconManager = product.getAppComponent(BeaconComponent::class.java).getBeaconDelegateManager()
    val pushService = Product.getInstance().getAppComponent(PushAppComponent::class.java).service

    // With no user, User ID and User roles print as the text null; a missing sync timestamp or
    // event code prints the same way. Roles are joined by name with the default ", " separator,
    // and a missing push token prints Not set.
    val user = userManager.getUser()
    val token = pushService.appKey
    val notificationEnabled = pushService.isEnabled()
    val locationEnabled = beaconManager.isScanning()
    val lastSyncedFavorite = prefs.getSharedPrefs().getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)
    val attendeGroups = user?.roles?.joinToString { it.name }

    // Use trimMargin to remove everything up to and including the leading `|` of each line
    return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: ${brand}
        |Device: ${device}
        |Model: ${model}
        |OS Version: ${platformVersion}
        |
        |*App Info*:
        |Package ID: ${packageId}
        |Product version: ${productVersion}
        |Application version: ${build}
        |App code: ${appCode}
        |Push Device Token: ${token ?: "Not set"}
        |
        |*Event Info*:
        |Environment: ${clusterGroupOrDefault}
        |Event code: ${eventCode}
        |Schedule DB version: ${scheduleVersion}
        |Attendee DB version: ${attendeeVersion}
        |
        |*User Info*:
        |User ID: ${user?.userId}
        |User roles: $attendeGroups
        |Last favorite synced: $lastSyncedFavorite
        |Unsynced Sessions: ${FavoriteUtil.getUnsyncedSessionCount()}
        |Unsynced External Sessions: ${FavoriteUtil.getUnsyncedExternalSessionCount()}
        |Location alert enabled: $locationEnabled
        |Notification enabled: $notificationEnabled
    """.trimMargin()
}
