/*
 * Declares the deep map use cases and the direction factory that screens obtain from one
 * component. DefaultDeepMapComponent builds each of them on first access, and several of them
 * share the same repository and location use case.
 */
package com.pritelor.deepmaps

import com.pritelor.core.AppComponent
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory

interface DeepMapComponent : AppComponent {
    val loadVenueUseCase: LoadVenueUseCase

    val findMeUseCase: FindMeUseCase

    val navigationUseCase: NavigationUseCase

    val loadMapUseCase: LoadMapUseCase

    val venueSelectorUseCase: VenueSelectorUseCase

    val loadMapFromVenueUseCase: LoadMapFromVenueUseCase

    val navigationDirectionFactory: NavigationDirectionFactory
}
