/*
 * Wires the sponsorship feature's data path: the config and a prefs-backed local source are built
 * eagerly, while the remote service, repository and schedule augmenter are built lazily on first
 * access, each depending on pieces built before it. The repository gets its own coroutine scope on
 * the IO dispatcher and the app info provider looked up from the product. Every member is open so
 * a subclass can swap in its own piece.
 */
package com.pritelor.library.feature.sponsorship

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.library.feature.sponsorship.config.DefaultSponsorshipConfig
import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig
import com.pritelor.library.feature.sponsorship.data.DefaultSponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.local.PrefsLocalSponsorshipSource
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipService
import com.pritelor.library.feature.sponsorship.domain.SponsorshipScheduleAugmenter
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Default implementation of [SponsorshipAppComponent]
 */
open class DefaultSponsorshipAppComponent(val product: Product) : SponsorshipAppComponent {
    internal open val config: SponsorshipConfig = DefaultSponsorshipConfig()

    internal open val localSource = PrefsLocalSponsorshipSource()

    /**
     * Being lazy, the product lookup and the read of config wait until the service is first
     * needed, so an overriding config is in place by then.
     */
    internal open val sponsorshipService: SponsorshipService by lazy {
        EventbaseSponsorshipService(product.getAppComponent(
                AppInfoProvider::class.java
        ), config)
    }

    internal open val sponsorshipRepository: SponsorshipRepository by lazy {
        DefaultSponsorshipRepository(
                sponsorshipService,
                localSource,
                CoroutineScope(Dispatchers.IO + Job()),
                product.getAppComponent(AppInfoProvider::class.java))
    }

    /**
     * This is the only member the interface exposes; its first access triggers the repository and
     * service creation chain.
     */
    override val sponsorshipAugmenter: SponsorshipScheduleAugmenter by lazy {
        SponsorshipScheduleAugmenter(sponsorshipRepository)
    }

    init {
        // Instance is created but not kept
        SponsorshipViewModelTransformer()
    }

    override fun initialize() {
        // No-op
    }
}
