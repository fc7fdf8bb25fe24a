/*
 * Hooks sponsorship items into the schedule screen when the component is lazily initialized. It
 * fetches the schedule screen component from the product singleton and registers a sponsorship
 * view model transformer and a view holder factory with it. It also teaches Glide to load a
 * SponsorshipViewModel into an InputStream.
 */
package com.pritelor.library.feature.sponsorship

import com.bumptech.glide.Glide
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewHolderFactory
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import com.pritelor.library.feature.sponsorship.view.glide.SponsorshipModelLoaderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.selbero.azimov.Controller
import java.io.InputStream

open class SponsorshipAppComponentLazyInit : LazyInitializer<SponsorshipAppComponent>() {
    /**
     * Glide's registry.append adds the loader after any already registered for the same model and
     * data types, so an earlier loader for SponsorshipViewModel would be tried first.
     */
    override fun initialize(component: SponsorshipAppComponent) {

        val product = Product.getInstance()

        val scheduleScreenComponent = product.get(ScheduleScreenComponent::class)

        // Register transformer
        scheduleScreenComponent
                .viewModelTransformer
                .registerTransformer(SponsorshipViewModelTransformer())

        // Register view holder factories
        scheduleScreenComponent
                .viewHolderFactoryRegistry
                .register(SponsorshipViewHolderFactory())

        // Register Glide model loader factories
        Glide.get(Controller.getAppContext()).registry.append(
                SponsorshipViewModel::class.java,
                InputStream::class.java, SponsorshipModelLoaderFactory())
    }
}
