/*
 * Builds the beacon objects on demand: each is held in a lazy property, created on first use, then
 * reused through an open getter. The controller, parser and delegate manager get their beacon
 * dependencies through those getters, so a subclass overriding a getter changes what they receive.
 * The controller also takes the analytics manager, push adapter, game API and analytics track use
 * case from the product.
 */
package com.pritelor.beacon

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.selbero.azimov.game.GameApi
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.PushServiceAdapter

/**
 * Beacon module configuration and component.
 */
open class BeaconComponent(private val product: Product) : AppComponent {

    /**
     * Built on the first getBeaconController call, which also builds the DAO factory, helper and
     * parser through their getters if not yet created.
     */
    private val _beaconController by lazy {
        // Create beacon controller
        DefaultBeaconController(
            getBeaconDAOFactory(),
            getBeaconHelper(),
            getBeaconMessageParser(),
            product.analyticsManager,
            product.getAppComponent(PushServiceAdapter::class.java),
            GameApi.getInstance(),
            product.getAppComponent(AnalyticsComponent::class.java).trackUseCase
        )
    }

    private val _beaconDAOFactory by lazy {
        BeaconDAOFactory()
    }

    private val _beaconHelper by lazy {
        BeaconHelper(PrefsGlobal.getInstance())
    }

    private val _beaconManager by lazy {
        // Beacon delegate manager
        DefaultBeaconDelegateManager(
            product.analyticsManager,
            getBeaconController()
        )
    }

    private val _beaconMessageParser by lazy {
        // Create beacon message parser
        BeaconMessageParser(getBeaconHelper())
    }

    open fun getBeaconController(): BeaconController {
        return _beaconController
    }

    open fun getBeaconHelper(): BeaconHelper {
        return _beaconHelper
    }

    open fun getBeaconMessageParser(): BeaconMessageParser {
        return _beaconMessageParser
    }

    open fun getBeaconDAOFactory(): BeaconDAOFactory {
        return _beaconDAOFactory
    }

    open fun getBeaconDelegateManager(): BeaconDelegateManager {
        return _beaconManager
    }

    /**
     * Nothing is built here; every object is created on first request.
     */
    override fun initialize() {
        // no-op
    }
}
