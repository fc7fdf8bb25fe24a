package com.dorralio.livesafesdk.sidekick

/**
 * Response body of the deeplink request; ZensaRixFeatureManager turns it into a VIEW intent URI.
 */
internal data class Deeplink(
        val deeplink: String = "")
