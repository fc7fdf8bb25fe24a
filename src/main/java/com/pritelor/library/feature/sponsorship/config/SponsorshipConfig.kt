/*
 * Configuration contract exposing the sponsorship service base URL.
 */
package com.pritelor.library.feature.sponsorship.config

interface SponsorshipConfig {
    val serviceBaseUrl: String
}
