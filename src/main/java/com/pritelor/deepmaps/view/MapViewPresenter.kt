package com.pritelor.deepmaps.view

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.deepmaps.view.state.MapViewState

abstract class MapViewPresenter : MvpPresenter<MapView>() {
    /**
     * Subclasses decide how a new state reaches the attached MapView.
     */
    abstract fun renderState(mapViewState: MapViewState)
}
