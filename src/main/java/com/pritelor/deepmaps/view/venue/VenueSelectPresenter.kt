/*
 * Base presenter for the venue picker, adding a view-state render entry point.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.core.presenter.MvpPresenter

abstract class VenueSelectPresenter : MvpPresenter<VenueSelectView>() {
    abstract fun render(viewState: VenueSelectViewState)
}
