/*
 * Builds the analytics pieces from a context, a product and preference helper, and hands them out
 * through the AnalyticsComponent getters. An ActivityMetrics is created with the component, so
 * lifecycle callbacks are registered as soon as the component exists. The manager and the
 * lifecycle use case are created lazily once and then shared. The other getters build a new use
 * case on every call, each given this component so it can reach the config, the manager and the
 * other getters.
 */
package com.pritelor.analytics2

import android.content.Context

import com.pritelor.analytics2.data.AnalyticsConfig
import com.pritelor.analytics2.data.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsLifecycleUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsAliasUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsDetailScreenUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsGroupUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsScreenUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.DefaultAnalyticsUseCase
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller

class DefaultAnalyticsComponent(
    private val context: Context,
    private val product: Product,
    private val preferenceHelper: PreferenceHelper
) : AnalyticsComponent {

    /**
     * Created eagerly, so activity events start flowing into its subject before the lifecycle use
     * case is first requested; a later subscriber sees only the latest one.
     */
    private val activityMetrics: ActivityMetrics = ActivityMetrics(Controller.getInstance())

    /**
     * Lazy with the default synchronized mode, so concurrent first calls still get a single
     * AnalyticsManager for this component.
     */
    private val mAnalyticsManager by lazy { AnalyticsManager(this) }
    private val mAnalyticsLifecycleUseCase by lazy {
        AnalyticsLifecycleUseCase(
            this,
            activityMetrics
        )
    }

    /**
     * A new AnalyticsConfig is built on each call, reading the global and sync preferences again
     * rather than caching them.
     */
    override fun getConfig(): AnalyticsConfig {
        return AnalyticsConfig(
            context,
            preferenceHelper.getGlobalPreference(),
            preferenceHelper.getSyncPreference()
        )
    }

    override fun getManager(): AnalyticsManager = mAnalyticsManager

    override fun getLifecycleUseCase(): AnalyticsLifecycleUseCase = mAnalyticsLifecycleUseCase

    /**
     * A new instance on each call, so callers never share this use case's state.
     */
    override fun getScreenUseCase(): DefaultAnalyticsDetailScreenUseCase {
        return DefaultAnalyticsDetailScreenUseCase(this)
    }

    override fun getAnalyticsUseCase(): DefaultAnalyticsUseCase {
        return DefaultAnalyticsUseCase(this, product)
    }

    override fun getTrackUseCase(): AnalyticsTrackUseCase {
        return DefaultAnalyticsTrackUseCase(this)
    }

    override fun getGroupUseCase(): DefaultAnalyticsGroupUseCase {
        // The AppInfoProvider is looked up from the product again on every call.
        return DefaultAnalyticsGroupUseCase(
            this,
            product.getAppComponent(AppInfoProvider::class.java)
        )
    }

    override fun getAliasUseCase(): DefaultAnalyticsAliasUseCase {
        return DefaultAnalyticsAliasUseCase(this)
    }

    override fun getLegacyScreenUseCase(): DefaultAnalyticsScreenUseCase {
        return DefaultAnalyticsScreenUseCase(this)
    }

    override fun getIdentifyUseCase(): DefaultAnalyticsIdentifyUseCase {
        return DefaultAnalyticsIdentifyUseCase(this)
    }

    /**
     * Does nothing; all setup happens in the constructor or lazily in the getters.
     */
    override fun initialize() {

    }

}
