/*
 * Gives deep map screens their config, use cases, routes and region id key.
 */
package com.pritelor.deepmaps

import com.pritelor.screen.ScreenComponent

interface DeepMapScreenComponent : ScreenComponent {
    val deepMapConfig: DeepMapConfig

    val deepMapComponent: DeepMapComponent

    val regionIdKey: String

    val fullMapRoute: String

    val venuePickerRoute: String
}
