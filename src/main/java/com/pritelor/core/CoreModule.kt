/*
 * Supplies the core module's name, product version and the app and screen components it registers,
 * each in a ComponentBundle keyed by the class it is registered under. Both arrays are built
 * lazily on first read and then cached, so each component is created once per module instance.
 * Some bundles also carry a lazy initializer built from the same context or product. The screen
 * components read the analytics component back from the product when they are first built.
 */
package com.pritelor.core

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsLazyInitializer
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconComponentLazyInit
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoLazyInit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.user.UserManager
import com.pritelor.detail.DefaultDetailScreenComponent
import com.pritelor.detail.DetailScreenComponent
import com.pritelor.multievent.GenericMEGComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.router.RouterComponent
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.map.DefaultMapComponent
import com.pritelor.screen.map.MapComponent
import com.pritelor.screen.tos.TosComponent
import com.pritelor.ui.theming.ThemingComponent
import com.selbero.azimov.R
import com.selbero.azimov.services.MeetingsApi

/**
 * Open so subclasses can override appComponents or screenComponents.
 */
open class CoreModule(private val context: Context, private val product: Product) : Module {

    override val name: String = "Core"
    /**
     * Read from string resources when the module is constructed, so the Context is used right
     * away, before any component exists.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * Entries are listed in the order they are meant to be initialized, as Module.appComponents
     * describes; reordering them changes that order.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf<ComponentBundle<out AppComponent>>(
            ComponentBundle(SSLPinningRegistry::class, SSLPinningRegistry()),
            ComponentBundle(SecureStorage::class, SecureStorage(context)),
            ComponentBundle(AppInfoProvider::class, AppInfoProvider(context), AppInfoLazyInit(product.crashReportManager)),
            ComponentBundle(MEGComponent::class, GenericMEGComponent(context)),
            ComponentBundle(
                AnalyticsComponent::class, DefaultAnalyticsComponent(
                    context,
                    product,
                    PreferenceHelper()
                ), DefaultAnalyticsLazyInitializer(context)
            ),
            ComponentBundle(UserManager::class, UserManager()),
            ComponentBundle(NavigationComponent::class, NavigationComponent()),
            ComponentBundle(BeaconComponent::class, BeaconComponent(product), BeaconComponentLazyInit(product)),
            ComponentBundle(RouterComponent::class, RouterComponent()),
            ComponentBundle(ThemingComponent::class, ThemingComponent(context, product)),
            ComponentBundle(MeetingsApi::class, MeetingsApi())
        )
    }

    /**
     * Built lazily, so TosComponent gets whatever analytics component the product returns at the
     * first read of this property, not at module construction.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        arrayOf<ComponentBundle<out ScreenComponent>>(
            ComponentBundle(TosComponent::class, TosComponent(
                product.getAppComponent<AnalyticsComponent>(
                    AnalyticsComponent::class.java
                )
            )),
            ComponentBundle(DetailScreenComponent::class,DefaultDetailScreenComponent(product)),
            ComponentBundle(MapComponent::class, DefaultMapComponent())
        )
    }
}
