/*
 * Contract exposing sponsorship data as an RxJava Observable.
 */
package com.pritelor.library.feature.sponsorship.data

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import io.reactivex.Observable

interface SponsorshipRepository {
    val sponsorships: Observable<SponsorshipData>
}
