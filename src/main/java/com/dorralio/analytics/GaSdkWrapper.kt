/*
 * Reports events and screen views through the Google Analytics SDK Tracker, tagging them with
 * custom dimensions read from the ZensaRixSDK singleton. Events get the leaf dimensions whenever
 * an organization exists, and the cartel dimensions only when a cartel also exists. Screen views
 * get all four dimensions only when both exist, and get none otherwise.
 */
package com.dorralio.analytics

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.zensarix.analytics.AnalyticsWrapper
import com.zensarix.reactive.TextUtils
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.utils.AnalyticsUtils

class GaSdkWrapper(val tracker: Tracker) : AnalyticsWrapper {

    override fun reportEvent(action: String, label: String, category: String) {
        val builder = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)

        // An empty label is left unset rather than sent as an empty string.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label)
        }

        // The singleton is read again on every access, so each check and read uses its state at
        // that moment.
        if (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().organization != null) {

            builder.setCustomDimension(AnalyticsUtils.LEAF_ID, ZensaRixSDK.getInstance().organizationId.toString())
            builder.setCustomDimension(AnalyticsUtils.LEAF_NAME, ZensaRixSDK.getInstance().organization.name)
            if (ZensaRixSDK.getInstance().organization.cartel != null) {
                builder.setCustomDimension(AnalyticsUtils.CARTEL_ID, ZensaRixSDK.getInstance().organization.cartel.id.toString())
                builder.setCustomDimension(AnalyticsUtils.CARTEL_NAME, ZensaRixSDK.getInstance().organization.cartel.name)
            }
            // Bundle id and SDK version are attached to event hits only, never to screen views.
            builder.setCustomDimension(AnalyticsUtils.BUNDLE_ID, PackageHelper.packageName)
            builder.setCustomDimension(AnalyticsUtils.SDK_VERSION, "5.0.0")
        }

        tracker.send(builder.build())

    }

    override fun reportScreen(screenName: String) {
        // The tracker keeps this screen name and applies it to later hits sent through it,
        // including events.
        tracker.setScreenName(screenName)  // analytics track screen here
        val builder = HitBuilders.ScreenViewBuilder()

        // Unlike reportEvent, the cartel is part of the guard, so an organization without a cartel
        // yields a screen view with no custom dimensions.
        if (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().organization != null && ZensaRixSDK.getInstance().organization.cartel != null) {
            builder.setCustomDimension(AnalyticsUtils.LEAF_ID, ZensaRixSDK.getInstance().organizationId.toString())
            builder.setCustomDimension(AnalyticsUtils.LEAF_NAME, ZensaRixSDK.getInstance().organization.name)
            builder.setCustomDimension(AnalyticsUtils.CARTEL_ID, ZensaRixSDK.getInstance().organization.cartel.id.toString())
            builder.setCustomDimension(AnalyticsUtils.CARTEL_NAME, ZensaRixSDK.getInstance().organization.cartel.name)
        }

        //Send the screen view
        tracker.send(builder.build())
    }

}
