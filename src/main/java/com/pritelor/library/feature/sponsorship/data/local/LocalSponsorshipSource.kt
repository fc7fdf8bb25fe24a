package com.pritelor.library.feature.sponsorship.data.local

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData

/**
 * Retrieves locally cached sponsorship data.
 */
interface LocalSponsorshipSource {
    /**
     * Sets [data] to be locally cached.
     */
    suspend fun set(data: SponsorshipData)

    /**
     * Gets locally cached sponsorship data.
     */
    suspend fun get(): SponsorshipData
}
