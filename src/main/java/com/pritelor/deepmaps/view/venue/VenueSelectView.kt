/*
 * Contract for the venue picker screen: it publishes map-region and filter-text streams and
 * accepts view states to draw.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.VenueFilterViewModel
import io.reactivex.Observable

interface VenueSelectView : IMvpView {

    fun observeMapRegion(): Observable<MapRegionViewModel>

    fun render(viewState: VenueSelectViewState)

    fun observeFilter(): Observable<VenueFilterViewModel>

}
