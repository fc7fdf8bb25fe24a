package com.dorralio.analytics

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.zensarix.analytics.AnalyticsWrapper
import com.zensarix.reactive.TextUtils
import com.dorralio.livesafesdk.base.ZensaRixSDK

class GaSdkWrapper(val tracker: Tracker) : AnalyticsWrapper {

    override fun reportEvent(action: String, label: String, category: String) {
        val builder = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)

        // An empty label is omitted from the hit rather than sent blank.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label)
        }

        // Dimensions 1 to 6 match cd1 to cd6 in GaAnalyticsWrapper.toQueryMap. No dimensions are
        // set when the SDK instance or organization is null. Dimensions 3 and 4 need a cartel.
        if (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().organization != null) {

            builder.setCustomDimension(1, ZensaRixSDK.getInstance().organizationId.toString())
            builder.setCustomDimension(2, ZensaRixSDK.getInstance().organization.name)
            if (ZensaRixSDK.getInstance().organization.cartel != null) {
                builder.setCustomDimension(3, ZensaRixSDK.getInstance().organization.cartel.id.toString())
                builder.setCustomDimension(4, ZensaRixSDK.getInstance().organization.cartel.name)
            }
            builder.setCustomDimension(5, PackageHelper.packageName)
            builder.setCustomDimension(6, "5.0.0")
        }

        tracker.send(builder.build())

    }

    override fun reportScreen(screenName: String) {
        // The tracker keeps this screen name for later hits sent through it.
        tracker.setScreenName(screenName)  // analytics track screen here
        val builder = HitBuilders.ScreenViewBuilder()

        // Screen views set only dimensions 1 to 4, and only when both an organization and a cartel
        // exist.
        if (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().organization != null && ZensaRixSDK.getInstance().organization.cartel != null) {
            builder.setCustomDimension(1, ZensaRixSDK.getInstance().organizationId.toString())
            builder.setCustomDimension(2, ZensaRixSDK.getInstance().organization.name)
            builder.setCustomDimension(3, ZensaRixSDK.getInstance().organization.cartel.id.toString())
            builder.setCustomDimension(4, ZensaRixSDK.getInstance().organization.cartel.name)
        }

        //Send the screen view
        tracker.send(builder.build())
    }

}
