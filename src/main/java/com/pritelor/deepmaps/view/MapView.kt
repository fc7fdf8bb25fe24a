/*
 * Describes the map screen as an MVP view. It exposes user actions and map changes as Observables
 * that a presenter can subscribe to, and receives whole MapViewState objects back through
 * renderState. The selection streams carry region, center and feature picks. The change streams
 * carry regions, level switches, navigation requests and find-me requests.
 */
package com.pritelor.deepmaps.view

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapFeatureViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.MapViewState

import io.reactivex.Observable

interface MapView : IMvpView {
    /**
     * Selection elements observables
     */
    fun observeRegionSelections(): Observable<MapRegionViewModel>
    fun observeCenterChanges(): Observable<CenterViewModel>
    fun observeFeatureSelections(): Observable<MapFeatureViewModel>

    /**
     * Element change observables
     */
    fun observeRegions(): Observable<MapRegionViewModel>
    fun observeLevelChanges(): Observable<MapLevelViewModel>
    fun observeNavigationRequests(): Observable<NavigationViewModel>
    fun observeFindMeRequests(): Observable<FindMeViewModel>

    /**
     * Map State renderer
     */
    fun renderState(mapViewState: MapViewState)

}
