/*
 * Each default is evaluated at construction, so every new model is a snapshot of the current SDK
 * state. userId falls back to 0 and bundleId to an empty string, while the other fields stay null.
 */
package com.dorralio.analytics

import com.dorralio.livesafesdk.base.ZensaRixSDK

data class GaTrackingModel(
        val userId: Int = ZensaRixSDK.getInstance()?.user?.id ?: 0,
        val cartelName: String? = ZensaRixSDK.getInstance()?.organization?.cartel?.name,
        val cartelId: Int? = ZensaRixSDK.getInstance()?.organization?.cartel?.id,
        val leafName: String? = ZensaRixSDK.getInstance()?.organization?.name,
        val leafId: Int? = ZensaRixSDK.getInstance()?.organizationId,
        val bundleId: String = PackageHelper.packageName ?: "",
        val versionNumber: String = "5.0.0",
        val gaTrackingId: String = GaAnalyticsWrapper.googleAnalyticsTrackingId()
)
