/*
 * Base list fragment that styles its list and then runs two subclass hooks in a fixed order once
 * the activity exists. It joins the event bus only while resumed, and only when shouldRegisterBus
 * returns true. Navigation is rebuilt from the "navigation" argument on every call. The Cursor
 * loader callbacks are not implemented here, so concrete subclasses supply them along with
 * setupContent.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

/**
 * Abstract azimov base list fragment
 */
abstract public class AzimovList_F extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AzimovFragment {

    @Override
    public Context getAppContext() {
        // Uses the activity's application context when attached and falls back to the Controller's
        // otherwise.
        return (getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext());
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public void setPlacement(FragmentPlacement placement) {
    }

    public Nav getNavigation() {

        // A new Nav is parsed on each call and nothing is cached, so getTitle and getNav each
        // parse again.
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
    }

    protected void styleList() {
        ViewUtil.styleListView(getActivity(), getListView(), true);
    }

    /**
     * Helper for tracking an event in the analytics system.
     *
     * @param event The event to track
     */
    public void trackEvent(final AnalyticEvent event) {
        Product.getInstance().getAnalyticsManager().trackEvent(event);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        // Gives an empty string, not null, when there is no navigation argument.
        return (nav == null ? "" : nav.getDisplayTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the list is styled first, onInitState then sees the saved state, and
        // setupContent runs last with that state already restored.
        styleList();
        onInitState(savedInstanceState);
        setupContent();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before super tears down the list view.
        setListAdapter(null);
        super.onDestroyView();
    }

    protected abstract void setupContent();

    public void onInitState(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with registering in onResume, so events reach the
        // fragment only while it is resumed.
        if (shouldRegisterBus()) {
            BusProvider.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRegisterBus()) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    protected void onViewReady() {
    }

    /**
     * Subclasses return true to be registered on the bus while resumed.
     */
    protected boolean shouldRegisterBus() {
        return false;
    }

    @Override
    public Nav getNav() {
        return getNavigation();
    }

    @Override
    public Fragment getInitialFragment() {
        return null;
    }
}
