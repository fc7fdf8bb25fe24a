/*
 * Tag-list fragment for the matches screen. onCreate fetches the screen component before calling
 * the superclass, so it is ready whenever createController needs it. The controller must implement
 * MatchesFragmentController, because it is cast to that type and reloaded on every resume and on
 * placement changes. The header is a RelativeLayout that the controller attaches to, and ads are
 * loaded once the view exists.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AbsTagList_Fragment;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.pojo.AdPage;

public class MatchesFragment extends AbsTagList_Fragment {
    private RecommendationsScreenComponent screenComponent;

    @Override
    public void setPlacement(FragmentPlacement placement) {
        super.setPlacement(placement);
        // Placement can be set before a controller exists; in that case no reload happens.
        // Otherwise the adapter is detached during the reload and then attached again.
        if (controller != null) {

            // Detach the adapter while reloading.
            listView.setAdapter(null);
            // Reload
            ((MatchesFragmentController) controller).reload();
            // Set the adapter
            listView.setAdapter(controller.getAdapter());

        }
    }

    @Override
    protected void setHeader(View headerView) {
        RelativeLayout header = new RelativeLayout(getActivity());
        // The controller fills the header container before it is added to the list.
        controller.attachToContainer(header);
        listView.addHeader(header);
    }

    @Override
    protected TagFragmentController createController() {
        return screenComponent.createController(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inject the component.
        this.screenComponent = Product.getInstance().getScreenComponent(RecommendationsScreenComponent.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The cast throws ClassCastException if the controller doesn't implement
        // MatchesFragmentController.
        super.onResume();

        ((MatchesFragmentController) controller).reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the superclass so listView is in place.
        listView.loadAd(AdPage.getMatchType());
        // Load all ads right away
        listView.resumeAds();
    }
}
