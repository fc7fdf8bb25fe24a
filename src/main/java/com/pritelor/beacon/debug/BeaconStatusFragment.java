/*
 * A debug screen that shows beacon setup checks as a scrolling list. The presenter is created
 * through createPresenter and the view through createMvpView, which returns this fragment. Once
 * the activity exists, onActivityCreated starts loadStatus. Its result comes back through showData
 * and goes into the adapter built in onCreateView.
 */
package com.pritelor.beacon.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.util.List;

/**
 * Component used to render Beacon information
 */
public class BeaconStatusFragment
        extends MVPAzimovFragmentImpl<IMvpLceView<List<Object>>, BeaconStatusPresenter>
        implements IMvpLceView<List<Object>> {

    private RecyclerView recyclerView;
    private BeaconStatusAdapter adapter;

    @Override
    protected IMvpLceView<List<Object>> createMvpView() {

        return asLceView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Loading starts only after onCreateView has created the adapter and the list. The
        // presenter's showData callback therefore always has an adapter to fill.
        presenter.loadStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list is built in code with no layout file. It is the fragment's whole view.
        recyclerView = new RecyclerView(getActivity());
        adapter = new BeaconStatusAdapter();

        // 8 dp is turned into pixels and used as left and right padding only. Top and bottom
        // padding stay 0.
        int padding = Util.dipToPixels(8);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return recyclerView;
    }

    @Override
    protected BeaconStatusPresenter createPresenter() {

        return new BeaconStatusPresenter();
    }

    protected IMvpLceView<List<Object>> asLceView() {

        // The fragment is itself the IMvpLceView. createMvpView hands this same object to the
        // presenter.
        return this;
    }

    @Override
    public void showData(List<Object> data) {

        // The loaded rows go straight to the adapter, which redraws the whole list.
        adapter.setData(data);
    }

    // The list is hidden while the checks run, and an error is shown as a toast.
    @Override
    public void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(Throwable error) {
        AlertUtil.newToastBuilder().setText(error.getMessage()).show();
    }
}
