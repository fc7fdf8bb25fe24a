package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.model.Model

/**
 * Beacon component lazy init class.
 */
internal open class BeaconComponentLazyInit(private val product: Product) : LazyInitializer<BeaconComponent>() {

    /**
     * Update use case [BeaconDataUpdateUseCase].
     */
    internal lateinit var updateUseCase: BeaconDataUpdateUseCase

    /**
     * Initialize.
     */
    override fun initialize(component: BeaconComponent) {

        // Attach delegates to the delegate manager
        attachDelegateManager(component.getBeaconDelegateManager())

        // Listen to database updates to trigger monitoring
        updateUseCase = BeaconDataUpdateUseCase(component,
            product.getAppComponent(AppInfoProvider::class.java))

        // This runs once right away, so monitoring covers data already in the database. Only after
        // that is the listener added for later updates.
        updateUseCase.onDatabaseUpdateComplete()
        Model.addUpdateListener(updateUseCase)
    }

    /**
     * The default attaches nothing; subclasses override this to add delegates.
     */
    internal open fun attachDelegateManager(beaconDelegateManager: BeaconDelegateManager) {

        // Add delegate(s) here
    }
}
