/*
 * Loads venues for each map region the view emits and tracks the filter text the view emits,
 * turning both into partial states. The two streams are merged and folded with scan into a full
 * VenueSelectViewState, starting from the state passed to render. Repeated states are dropped, and
 * the rest are delivered to the view on the main thread. Subscriptions are only made while a view
 * is attached, and detachView drops them.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.deepmaps.view.state.PartialVenueSelectViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DefaultVenueSelectPresenter(venueSelectorUseCase : VenueSelectorUseCase): VenueSelectPresenter() {

    private val useCase: VenueSelectorUseCase = venueSelectorUseCase
    /**
     * Holds every subscription that render creates, so detachView can drop them all together.
     */
    private val disposables = CompositeDisposable()

    private fun getVenueListIntent(view : VenueSelectView): Observable<PartialVenueSelectViewState> {
        // Each region emission starts its own load that emits Loading first and then Data or
        // Error. switchMap drops the load of an earlier region once a newer region arrives, so
        // only the latest region's results reach the state.
        return view.observeMapRegion()
            .switchMap { item ->
                useCase.loadVenues(MapRegionDTO(item.id))
                    .map<PartialVenueSelectViewState> {
                        when (it) {
                            is VenueListResultDTO.Success -> PartialVenueSelectViewState.Data(VenueSelectViewModel(venueList = it.venues))
                            is VenueListResultDTO.Error -> PartialVenueSelectViewState.Error(it.reason)
                        }
                    }.toObservable()
                    .startWith(PartialVenueSelectViewState.Loading())
            }
    }

    /**
     * Each filter emission becomes a Data partial state carrying only the filter text; reduce
     * decides how that merges with the current venue list.
     */
    private fun getVenueFilterIntent(view : VenueSelectView): Observable<PartialVenueSelectViewState> {
        return view.observeFilter()
            .map<PartialVenueSelectViewState> { PartialVenueSelectViewState.Data(VenueSelectViewModel(filter = it.filterText)) }
    }

    override fun detachView() {
        super.detachView()
        // clear disposes the current subscriptions but keeps the container usable, so a later
        // render after reattaching can add to it again.
        disposables.clear()
    }

    override fun render(initialState: VenueSelectViewState) {
        // With no attached view nothing is subscribed and the initial state is never rendered.
        view?.let { view ->
            val disposable = Observable.merge(
                getVenueListIntent(view),
                getVenueFilterIntent(view))
                .scan(initialState) { state, partialState -> partialState.reduce(state) }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    this.view?.render(state)
                }, { e ->
                    this.view?.render(VenueSelectViewState(error = e))
                })
            disposables.add(disposable)
        }
    }
}
