/*
 * Base presenter for the detail map view; subclasses connect the view's intents in bindIntents.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.deepmaps.view.state.DetailState

abstract class DetailMapViewPresenter : MvpPresenter<DetailMapView>() {

  abstract fun bindIntents(initialState: DetailState)

}
