/*
 * Declares the suspending source that loads sponsorship data in one call.
 */
package com.pritelor.library.feature.sponsorship.data.remote

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData

interface SponsorshipService {
    suspend fun fetchSponsorship(): SponsorshipData
}
