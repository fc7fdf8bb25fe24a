/*
 * Builds the interests feature's objects on request: each factory returns a fresh instance, and
 * the use case pulls in a new config, a new repository and the analytics track use case. The
 * repository gets the API, the source and its own coroutine scope on the default dispatcher with a
 * plain Job, so repositories do not share a scope. Every factory is open so a subclass can replace
 * any piece, and because the repository and use case factories call the other open methods, such
 * overrides reach the built objects.
 */
package com.pritelor.interests

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.InterestConfig
import com.pritelor.interests.feature.data.InterestsApi
import com.pritelor.interests.feature.data.InterestsRepository
import com.pritelor.interests.feature.data.InterestsSource
import com.pritelor.interests.feature.data.LegacyInterestsApi
import com.pritelor.interests.feature.data.LegacyInterestsSource
import com.pritelor.interests.feature.domain.InterestUseCase
import com.pritelor.core.favorite.FavoriteManager
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.services.FavoriteSyncApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The app component for interests
 */
open class InterestsComponent(private val context: Context, private val product: Product) : AppComponent {

    override fun initialize() {
        //nothing to do
    }

    /**
     * Get the interest actions config
     */
    val interestActionConfig: InterestActionConfig
        get() = object : InterestActionConfig {}

    /**
     * Create the interest configuration
     */
    open fun createInterestConfig() = InterestConfig(FavoriteSyncApi.getInstance())

    /**
     * Create the interest repository
     */
    open fun createInterestsRepository() =
        InterestsRepository(createInterestsApi(), getInterestsSource(), CoroutineScope(Dispatchers.Default + Job()))

    /**
     * Create the interest use case
     */
    open fun createInterestUseCase(): InterestUseCase {
        // Each call builds a new config and repository, so separate use cases never share
        // repository state; the track use case comes from the product's analytics component.
        return InterestUseCase(
            createInterestConfig(), createInterestsRepository(),
            product.getAppComponent(AnalyticsComponent::class.java).trackUseCase
        )
    }

    /**
     * Create the interests source
     */
    open fun getInterestsSource(): InterestsSource {
        // FavConfig and FavoriteManager are passed as lambdas, so the source obtains them when it
        // invokes these, not when it is built.
        return LegacyInterestsSource(
            context,
            { FavConfig.getInstance() },
            { FavoriteManager() },
            product.getAppComponent(AppInfoProvider::class.java)
        )
    }

    /**
     * Create the interests API instance
     */
    open fun createInterestsApi(): InterestsApi {
        return LegacyInterestsApi()
    }
}
