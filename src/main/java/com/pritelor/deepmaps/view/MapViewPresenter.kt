package com.pritelor.deepmaps.view

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.deepmaps.view.state.MapViewState

abstract class MapViewPresenter : MvpPresenter<MapView>() {
    /**
     * Subclasses decide how intents of the attached MapView are reduced onto initialState and
     * reach the view as new states.
     */
    abstract fun bindIntents(initialState: MapViewState)
}
