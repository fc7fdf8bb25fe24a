/*
 * Contract for completing a NavigationViewModel asynchronously, emitting the resolved model as one
 * Single.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.view.model.NavigationViewModel

import io.reactivex.Single

interface NavigationUseCase {
    fun resolveNavigation(navigationViewModel: NavigationViewModel): Single<NavigationViewModel>
}
