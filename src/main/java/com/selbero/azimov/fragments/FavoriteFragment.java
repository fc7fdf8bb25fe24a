/*
 * Hosts a favorites list in an AzimovAdListView whose empty view shows a favorites title, subtitle
 * and icon. Between onStart and onStop the fragment is registered on the bus and the list's ads
 * run; they pause again on stop.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

public class FavoriteFragment extends AzimovFragmentImpl {

    protected AzimovAdListView listView;

    /**
     * Uses the nav's source when it is non-empty; a missing nav or an empty source gives
     * "favorites".
     */
    protected String getSourceName() {

        Nav nav = getNav();
        String source = null;

        if (nav != null) {
            String fromNav = nav.getSource();

            if (Util.isNotEmpty(fromNav)) {
                source = fromNav;
            }
        }

        if (source == null) {
            source = "favorites";
        }

        return source;
    }

	public Drawable getEmptyIcon() {
		Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getActivity());

		// Theme.DrawableBuilder is given btn_favorite_0 as its default resource.
		drawableBuilder.setDefaultRes(R.drawable.btn_favorite_0);

		return drawableBuilder.build();
	}

	/**
	 * Get subtitle for Empty view
	 */
	public String getEmptySubtitle() {
		return getString(R.string.no_favorites_subtitle);
	}

	/**
	 * Get title for Empty view
	 */
	public String getEmptyTitle() {
		return getString(R.string.no_favorites_title);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorites, container, false);
	}


	@Override
	public void onStart() {
		super.onStart();
        // listView is only set in onViewCreated, so ads are resumed only once a view exists.
        if(listView != null) {
            listView.resumeAds();
        }
		BusProvider.register(this);
	}

    @Override
    public void onStop() {
        // Teardown runs in reverse of onStart: unregister, pause ads, then super.
        BusProvider.unregister(this);
		if (listView != null) {
			listView.pauseAds();
		}
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (AzimovAdListView) view.findViewById(R.id.list_favorites);
		// The empty view is looked up inside listView, so list_favorites must contain a view with
		// id empty.
		EmptyView emptyView = (EmptyView) listView.findViewById(R.id.empty);

		//Do some formatting on empty view
		EmptyView.Builder builder = EmptyView.Builder.of(emptyView);

		builder.setTitle(getEmptyTitle());
		builder.setSubtitle(getEmptySubtitle());
		builder.setIcon(getEmptyIcon());

		builder.build();

		// Wired after the builder has applied title, subtitle and icon.
		listView.setEmptyView(emptyView);

		listView.setEmptyState(0);
		listView.setEmptyVisible(true);

    }

}
