/*
 * Wires the recommendations screen for a product: the fragment, its controller, the header
 * factory, the cell config and the texts. The app-level component is fetched from the product
 * once, on the first read of appComponent. If that throws IllegalArgumentException, a default
 * component is built, initialized, and handed to a lazy initializer queued on the serial thread.
 * The config, semantics and header factory getters build a new object on each access, and
 * subclasses can override headerConfig to change what headerFactory wraps.
 */
package com.pritelor.library.feature.recommendations.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppLazyInitializer
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragment
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragmentControllerImpl
import com.pritelor.library.feature.recommendations.screen.view.MatchesHeaderFactory
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.services.ThreadManager

open class DefaultRecommendationsScreenComponent(
    private val product: Product,
) : RecommendationsScreenComponent {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still produce at most
     * one component.
     */
    private val appComponentLazy : Lazy<RecommendationsAppComponent> = lazy {
        try {
            product.getAppComponent(RecommendationsAppComponent::class.java)
        } catch (exception: IllegalArgumentException) {
            // No registered app component: create a default one and finish its setup in the background
            DefaultRecommendationsAppComponent(product).apply {
                // initialize runs on the calling thread before the initializer is queued, and the
                // component is returned without waiting for that queued work.
                initialize()
                val initializer: LazyInitializer<RecommendationsAppComponent> = RecommendationsAppLazyInitializer()
                initializer.setComponent(this)
                ThreadManager.serialManager().execute(initializer)
            }
        }
    }

    override fun initialize() {}

    override val appComponent: RecommendationsAppComponent get() = appComponentLazy.value

    override fun getTitle(): String = "/recommendations"

    override fun getFragment(): Fragment = MatchesFragment()

    open val headerConfig: RecommendationsHeaderConfig
        get() = DefaultRecommendationsHeaderConfig()

    override val headerFactory: MatchesHeaderFactory
        get() = MatchesHeaderFactory(headerConfig)

    /**
     * Each call creates a new controller bound to the given fragment, to this component and to the
     * product's analytics manager.
     */
    override fun createController(fragment: AzimovFragment): MatchesFragmentControllerImpl {
        return MatchesFragmentControllerImpl(
            this,
            product.analyticsManager,
            fragment,
        )
    }

    override val cellViewConfig: RecommendationCellViewConfig
        get() = DefaultRecommendationCellViewConfig()

    override val semantics: RecommendationsSemantics
        get() = DefaultRecommendationSemantics()

    override fun getMenuItemInflater(): MenuItemInflater = StandardMenuItemVH.Companion

    companion object

}
