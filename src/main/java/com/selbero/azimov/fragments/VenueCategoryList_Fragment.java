/*
 * Venue flavour of the category list. It supplies the venue category key, a loader built by
 * VenueCategory, and a venue placeholder thumbnail. Subcategories open another instance of this
 * fragment, while leaf entries open VenueList_Fragment. Each resume records a screen view, and the
 * action bar gets an item that navigates to "/map".
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.VenueListScreenView;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

public class VenueCategoryList_Fragment extends AbsCategoryList_F {
	
	@Override
	protected String getCategoryKey() {
		return "venue_category";
	};

	@Override
	protected SqlCursorLoader createCategoryLoader(final long id, final long serial, final String orderBy, final boolean identitySort) {
		return VenueCategory.categoryLoader(getActivity(), serial, orderBy, identitySort);
	}

	@Override
	protected Class getDetailClass() {
		return VenueCategoryList_Fragment.class;
	}

	@Override
	protected Drawable getThumbnailPlaceholder() {
		return ViewUtil.createPlaceholder(getAppContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE);
	}

	@Override
	protected Class getListDetailClass() {
		return VenueList_Fragment.class;
	}
	
	/**
	 * Tracking is skipped when nav or context is missing. The activity is passed as a
	 * WeakReference so the tracker does not keep it alive.
	 */
	protected void trackScreenView() {
		if( getNav() != null && getContext() != null )
		{		
			VenueListScreenView builder = new VenueListScreenView(getNav(), new WeakReference<>(getActivity()));
			ScreenViewUtil.trackScreenView(builder);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		addMapMenuItem(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so returning to this screen records another view.
		trackScreenView();
	}

	/**
	 * The icon is tinted with the action-bar icon colour before use. Returning false from the
	 * click handler leaves the event unconsumed after navigating to the map.
	 */
	protected void addMapMenuItem(final Menu menu) {
		Drawable mapIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_map);
		Theme.applyTint(getAppContext(), mapIcon, R.color.actionbar_icon);

		MenuItem mapMenuItem = menu
				.add(SEMANTICS.actionBarVenueMapText())
				.setIcon(mapIcon)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem item) {
						ReplaceInfoUtil.handleNav(new Nav("/map"));
						return false;
					}
				});
		
		// The item is always shown as an action; its text label is added only when the config asks
		// for it.
		if (CONFIG.actionbarShowVenueMapText()) {
			MenuItemCompat.setShowAsAction(mapMenuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
			MenuItemCompat.setShowAsAction(mapMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
}
