/*
 * Declares the app component that exposes the sponsorship schedule list augmenter.
 */
package com.pritelor.library.feature.sponsorship

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.schedule.domain.ScheduleListAugmenter

interface SponsorshipAppComponent : AppComponent {
    val sponsorshipAugmenter: ScheduleListAugmenter
}
