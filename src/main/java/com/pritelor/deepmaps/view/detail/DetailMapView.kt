/*
 * Contract the detail presenter needs from its view: three intent streams for venue loads,
 * location requests and navigation, plus render for each resulting state.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.DetailState

import io.reactivex.Observable

interface DetailMapView : IMvpView {

  fun render(state: DetailState)

  fun loadingIntent(): Observable<DetailVenueViewModel>

  fun findMeIntent(): Observable<FindMeViewModel>

  fun navigationIntent(): Observable<NavigationViewModel>

}
