/*
 * Base for list screens whose content comes from a TagFragmentController that the subclass
 * creates. The controller is made in onCreate and the list view is found in onViewCreated.
 * onActivityCreated then ties them together: it registers the controller as a lifecycle observer,
 * attaches its header and bottom bar, and sets its adapter and empty view on the list. Ads in the
 * list are resumed on start and paused on stop, and the controller reference is dropped in
 * onDestroy.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

/**
 * Tag list base class
 *
 */
public abstract class AbsTagList_Fragment extends AzimovFragmentImpl {

    // The controller for the list
    protected TagFragmentController controller;

    // The layout for the content
    protected AzimovAdListView<BaseAdapter> listView;

    /**
     * Create the controller for this list.
     *
     * @return The TagFragmentController
     */
    protected abstract TagFragmentController createController();


    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }


    /**
     * Hands the page's bottom bar to the controller.
     */
    protected void setBottomBar(View pageView) {
        // Relies on the controller created in onCreate; a null page view skips the bottom bar
        // entirely.
        if (pageView != null) {
            BottomBarView bottomBarView = BottomBarUtil.findBottomBar(pageView, R.id.bbv_bottom_bar);
            controller.setBottomBar(bottomBarView);
        }
    }


    /**
     * Attaches the controller to the page's header container.
     */
    protected void setHeader(View view) {
        if (view != null) {
            ViewGroup container = (ViewGroup) view.findViewById(R.id.layout_header);
            controller.attachToContainer(container);
        }
    }

    /**
     * Uses the controller's content view as the list's empty view, so it must run after listView
     * is bound in onViewCreated.
     */
    protected void setEmptyView() {
        View emptyView = controller.getContentView();
        listView.setEmptyView(emptyView);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View pageView = getView();
        // Without a view there is no header, bottom bar or list to wire, so none of the setup
        // below runs.
        if (pageView == null) {
            return;
        }

        // The token check runs before the controller is registered and before any of its views are
        // attached.
        AttendeeApi.getInstance().ensureValidToken();

        // setup controller and set up header
        addLifeCycleObserver(controller);
        setHeader(pageView);

        // set up bottom bar
        setBottomBar(pageView);

        // setup list
        listView.setAdapter(controller.getAdapter());
        // Runs after the adapter is set, when listView and the controller both exist.
        setEmptyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = createController();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_matches, container, false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        controller = null;
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // listView is only assigned in onViewCreated, so a start without a view skips resuming the
        // ads.
        if (listView != null) {
            listView.resumeAds();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.pauseAds();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (AzimovAdListView<BaseAdapter>) view.findViewById(R.id.lv_matches);
    }

}
