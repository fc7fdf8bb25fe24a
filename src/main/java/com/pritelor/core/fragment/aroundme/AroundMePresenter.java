package com.pritelor.core.fragment.aroundme;

import android.os.AsyncTask;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.otto.OnInRangeBeaconActionsChanged;
import com.selbero.azimov.services.SessionLiveApi;

import java.util.List;

/**
 * Loads the venues around the user for the around me screen
 */
public class AroundMePresenter extends MvpPresenter<AroundMeView> {

    /**
     * What state were we the last time we used to show
     **/
    private long lastVenueId = -1;
    /**
     * Last state pushed to the view. It starts as null, so the first result reaching an attached
     * view is always pushed.
     */
    private AroundMeViewModel.State lastState = null;

    @Override
    public void attachView(AroundMeView mvpView) {
        super.attachView(mvpView);
        // Bus registration follows the view's attachment, and detachView undoes it.
        BusProvider.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(OnInRangeBeaconActionsChanged event) {
        // Beacon changes reload without forcing, so there is no loading state and the view updates
        // only if the state kind changes.
        loadVenues(false);
    }

    /**
     * Loads the beacon venues and pushes the resulting state to the view
     *
     * @param forceLoading shows the loading state and pushes the result even if the state hasn't changed
     */
    public void loadVenues(final boolean forceLoading) {

        // Runs on the shared thread pool, so loads started close together may finish in any order.
        new AsyncTask<Void, Void, AroundMeViewModel>() {

            @Override
            protected AroundMeViewModel doInBackground(Void... params) {

                // load beacon venues
                List<Venue> venues = Product.getInstance()
                        .getAppComponent(BeaconComponent.class)
                        .getBeaconHelper()
                        .getInRangeVenues();

                // we have single venue?
                AroundMeViewModel viewModel = new AroundMeViewModel(AroundMeViewModel.State.Venues);
                // Only a single venue in range can give Radar; zero or several venues keep
                // State.Venues.
                if (venues.size() == 1) {
                    Venue venue = venues.get(0);

                    long sessionId = venue.getCurrentEventSerial();
                    // A serial of -1 takes the session key from the venue itself; any other serial
                    // builds an Event from it.
                    if (-1 == sessionId) {
                        String sessionKey = SessionLiveApi.getSessionKey(venue);
                        viewModel = new AroundMeViewModel(AroundMeViewModel.State.Radar, sessionKey);
                    } else {
                        lastVenueId = sessionId;
                        Event event = new Event(sessionId);
                        String sessionKey = SessionLiveApi.getSessionKey(event);
                        viewModel = new AroundMeViewModel(AroundMeViewModel.State.Radar, sessionKey);
                    }
                }

                return viewModel;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                IMvpLceView view = getView();
                if (forceLoading && view != null) {
                    view.showLoading();
                }
            }

            @Override
            protected void onPostExecute(AroundMeViewModel viewModel) {

                // if something has changed or we're forcing, we push changes down the stream
                if (forceLoading || lastState != viewModel.getState()) {
                    IMvpLceView view = getView();
                    if (view != null) {
                        // lastState changes only when a view got the data, so a result that
                        // arrives while detached is pushed again later.
                        lastState = viewModel.getState();
                        // showData must come before hideLoading, because the fragment builds its
                        // radar fragment in the first and attaches it in the second.
                        view.showData(viewModel);
                        view.hideLoading();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
