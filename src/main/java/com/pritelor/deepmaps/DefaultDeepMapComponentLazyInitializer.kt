/*
 * Registers the deep map creator with the map component, keyed by the class name of
 * DeepMapMapCreator, so lookups must use that same name string.
 */
package com.pritelor.deepmaps

import com.pritelor.core.LazyInitializer
import com.pritelor.screen.map.MapComponent

class DefaultDeepMapComponentLazyInitializer : LazyInitializer<MapComponent>() {

    override fun initialize(component: MapComponent) {
        // initialize() runs before registration, so the creator never holds an uninitialized
        // screen component.
        val screenComponent = DefaultDeepMapScreenComponent().apply { initialize() }
        component.mapCreatorRegistry
            .register(
                DeepMapMapCreator::class.java.name,
                DefaultDeepMapMapCreator(screenComponent)
            )
    }
}
