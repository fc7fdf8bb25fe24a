/*
 * Reads the service base URL from settings on every get, so later setting changes are seen.
 */
package com.pritelor.library.feature.sponsorship.config

import com.selbero.azimov.Settings

class DefaultSponsorshipConfig : SponsorshipConfig {
    override val serviceBaseUrl get() =
        Settings.getStringOrDefault("CONFIG_sponsorship_service_base_url", "")
}
