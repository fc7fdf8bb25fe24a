/*
 * Shows the venues around the user, or an empty view when there are none to show.
 * onActivityCreated asks the presenter for a forced load, and the presenter answers with
 * showLoading, then showData and hideLoading once the result is in. showData only builds a
 * VenuesAroundMe_Fragment that carries this screen's Nav. hideLoading then swaps that fragment
 * into the fl_around_me container, or falls back to the empty view when there is no activity or no
 * fragment yet. onViewCreated sets up the empty view once, with the beacon image and title shown
 * and the subtitle and button hidden.
 */
package com.pritelor.core.fragment.aroundme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.VenuesAroundMe_Fragment;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Fragment that shows the venues around the user
 */
public class AroundMeFragment extends MVPAzimovFragmentImpl<AroundMeView, AroundMePresenter> implements AroundMeView {

    /**
     * Host for the child radar fragment; hideLoading toggles it against the empty view.
     */
    private FrameLayout radarContainer;
    private EmptyView emptyView;
    /**
     * Null until the first showData; hideLoading treats null as nothing to show.
     */
    private Fragment radarFragment;

    @Override
    protected AroundMeView createMvpView() {
        // Goes through asAroundMeView so a subclass can hand the presenter a different view.
        return asAroundMeView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // By this point onViewCreated has bound emptyView, which the showLoading callback from the
        // forced load needs.
        super.onActivityCreated(savedInstanceState);

        // load data
        presenter.loadVenues(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_around_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind views
        this.radarContainer = view.findViewById(R.id.fl_around_me);
        this.emptyView = view.findViewById(R.id.ev_empty);

        // setup empty view
        emptyView.setState(0);
        ImageView pictureIv = view.findViewById(R.id.empty_picture);

        // The picture, title, subtitle and button ids are looked up from the fragment's root view,
        // so they must exist in fragment_around_me.
        pictureIv.setImageDrawable(ContextCompat
                .getDrawable(getActivity(), R.drawable.networking_beacons));
        pictureIv.setVisibility(View.VISIBLE);

        //title
        TextView titleTv = view.findViewById(R.id.empty_title);
        // Title text is looked up under the key SEMANTICS_beacon_in_range_title, with
        // around_me_venue_empty_title passed as the resource argument.
        titleTv
                .setText(Settings.getStringFromResource("SEMANTICS_beacon_in_range_title",
                        R.string.around_me_venue_empty_title));
        titleTv.setVisibility(View.VISIBLE);

        //hide subtitle
        view.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);

        //hide button
        view.findViewById(R.id.btn_utility).setVisibility(View.GONE);
    }

    /**
     * The view model's contents are not read here; each call builds a new child fragment, and it
     * is only shown when hideLoading runs right after.
     */
    @Override
    public void showData(AroundMeViewModel viewModel) {

        Bundle args = new Bundle();
        // Copies the current Nav into the arguments so the child fragment opens with the same
        // navigation data as this screen.
        NavUtil.toBundle(getNav(), args);

        radarFragment = new VenuesAroundMe_Fragment();
        radarFragment.setArguments(args);
    }

    @Override
    protected AroundMePresenter createPresenter() {
        return new AroundMePresenter();
    }

    @Override
    public void showError(Throwable error) {
        AlertUtil.newToastBuilder().setText(error.getMessage()).show();
    }

    @Override
    public void showLoading() {
        emptyView.setState(1);
    }

    @Override
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        // With no activity there is no fragment manager, and with no radar fragment there is
        // nothing to swap in, so the empty view is reset instead.
        if (activity == null || radarFragment == null) {
            radarContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(0);
        } else {
            emptyView.setVisibility(View.GONE);
            radarContainer.setVisibility(View.VISIBLE);

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment sits in the container, so repeated loads swap the
            // radar fragment rather than stacking copies.
            ft.replace(R.id.fl_around_me, radarFragment);
            // hideLoading runs from an async callback that may arrive after onSaveInstanceState; a
            // plain commit would throw IllegalStateException then.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns this fragment as the view; subclasses may override it to supply another
     * AroundMeView.
     */
    protected AroundMeView asAroundMeView() {
        return this;
    }
}
