/*
 * Registers the schedule feature with the host as a module named "schedule". It supplies app
 * components and screen components, each wrapped in a ComponentBundle keyed by its interface
 * class. The schedule and sponsorship app components are paired with lazy initializers, and the
 * filters component is not. The version is read from resources when the module is built. The
 * instances in both arrays are only created on the first read of each array.
 */
package com.pritelor.library.feature.schedule

import android.content.Context
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.sponsorship.DefaultSponsorshipAppComponent
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponentLazyInit
import com.pritelor.screen.ScreenComponent

open class ScheduleModule(
    context: Context,
    product: Product,
    val actionActivePredicates: () -> Set<ActionActivePredicate>
) : Module {
    override val name: String = "schedule"

    override val version: String = context.getString(R.string.schedule_version)

    /**
     * Three bundles share the one product: schedule, filters and sponsorship.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                ScheduleAppComponent::class,
                DefaultScheduleAppComponent(product, actionActivePredicates),
                ScheduleAppComponentLazyInit()
            ),
            ComponentBundle(
                FiltersAppComponent::class,
                FiltersAppComponent()
            ),
            ComponentBundle(
                SponsorshipAppComponent::class,
                DefaultSponsorshipAppComponent(product),
                SponsorshipAppComponentLazyInit()
            )
        )
    }

    /**
     * Two screen components are built from the same product: the schedule screen and the filters
     * screen.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                ScheduleScreenComponent::class,
                DefaultScheduleScreenComponent(product)
            ),
            ComponentBundle(
                FiltersScreenComponent::class,
                FiltersScreenComponent(product)
            )
        )
    }
}
