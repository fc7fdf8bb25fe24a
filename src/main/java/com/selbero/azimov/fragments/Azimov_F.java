/*
 * Base fragment offering two independent bus-registration windows, an optional themed background
 * and a state-restore hook, each chosen by overriding a method. shouldRegisterOnCreate ties
 * registration to the span from onActivityCreated to onDestroyView, while shouldRegisterOnResume
 * ties it to the span from onResume to onPause. Navigation is parsed afresh from the "navigation"
 * argument on each call.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

/**
 * Basic Azimov abstract base class for fragments.
 */
public abstract class Azimov_F extends Fragment implements AzimovHelper_F.helper, AzimovFragment {

    protected String tag;

    public Azimov_F() {
        new Handler();
    }

    @Override
    public Context getAppContext() {
        // Application context of the attached activity, or the Controller's when detached.
        return (getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext());
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public void setPlacement(FragmentPlacement placement) {
    }

    /**
     * Subclasses return true to have onViewCreated replace the root view's background.
     */
    protected boolean hasThemedBackground() {
        return false;
    }

    public Nav getNavigation() {

        // A new Nav is built on every call; the result is not cached.
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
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
        // Null, not an empty string, when there is no navigation argument.
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onInitState runs before bus registration, so subclass state is restored before any event
        // can be delivered.
        onInitState(savedInstanceState);
        if (shouldRegisterOnCreate()) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shouldRegisterOnCreate()) {
            // An IllegalArgumentException from unregister is logged at info level instead of
            // propagating, so view teardown still completes.
            try {
                BusProvider.getBus().unregister(this);
            } catch (IllegalArgumentException e) {
                Log.infoFor(this, "onDestroyView", e);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: in this mode events arrive only while the fragment is resumed.
        if (shouldRegisterOnResume()) {
            BusProvider.getBus().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRegisterOnResume()) {
            BusProvider.getBus().register(this);
        }
    }

    /**
     * Should register with the Bus from {@link #onActivityCreated(Bundle)} and unregister from
     * {@link #onDestroyView()}.
     */
    public boolean shouldRegisterOnCreate() {
        return false;
    }

    /**
     * Should register with the Bus from {@link #onResume()} and unregister from {@link #onPause()}.
     */
    public boolean shouldRegisterOnResume() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasThemedBackground()) {

            // The background is a drawable built by the theme for the host activity, with
            // R.color.default_main_bg given as the default resource, and it is set on the root
            // view through Reflect.
            final View root = getView();
            final Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getActivity());
            builder.setDefaultRes(R.color.default_main_bg);
            Reflect.setBackground(root, builder.build());
        }

    }

    /**
     * @see AzimovFragment#getNav()
     */
    @Override
    public Nav getNav() {
        return getNavigation();
    }

    /**
     * @see AzimovFragment#getInitialFragment()
     */
    @Override
    public Fragment getInitialFragment() {
        return null;
    }

    /**
     * Sub-classes can try to restore state at this point.
     *
     * @param savedInstanceState
     */
    protected void onInitState(Bundle savedInstanceState) {
    }
}
