/*
 * Shows the attendee profile screen, a grid of profile tiles with a bottom bar whose logout item
 * and login prompt depend on whether the attendee has a sync account. onViewCreated builds the
 * adapter and grid. Bus events for login, logout, profile updates, badges and messages then either
 * rebuild the tile list through refreshProfileTiles or re-bind the existing tiles. The
 * attendeeLoggedIn flag caches the sync-account state so onStart only rebuilds the bar when it
 * changed. A stored preference and loginPopupPending limit the automatic login popup to one
 * showing.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.MyProfileAdapter;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.analytics.MyProfileScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.viewholders.GridSpacingItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyProfile_Fragment extends AzimovFragmentImpl {
	private RecyclerView tilesLayout;
	private MyProfileAdapter profileAdapter;

	private BottomBarView bottomBarView;
	/**
	 * Cleared on logout so that the automatic login popup is not offered after the attendee logs
	 * out.
	 */
	private boolean loginPopupPending = true;
	private boolean attendeeLoggedIn = false;

	/**
	 * Rebuilds the bar from scratch: existing items are removed, then the logout item is added
	 * only when a sync account exists and configuration allows it.
	 */
	private void updateBottomBarState() {
		if (bottomBarView != null) {
			bottomBarView.removeAllItems();
		}

		if (AttendeeApi.getInstance().hasSyncAccount()) {
			if (CONFIG.showMyProfileLogoutButton()) {
				BarItem.BarItemBuilder logoutButton = new BarItem.BarItemBuilder(getString(R.string.logout), null);
				logoutButton.setOnClickListener(() -> DialogController.createLogoutDialog(false));
				logoutButton.setBar(bottomBarView);
				logoutButton.build();
			}
			if (bottomBarView != null) {
				bottomBarView.setVisibility(View.VISIBLE);
			}
		}

		Prefs p = Prefs.getDefault();
		// The popup needs three conditions: logged out, not yet shown according to the stored
		// preference, and not suppressed by a logout. The preference is written before showing, so
		// a refresh triggered from the popup's callbacks cannot open it a second time.
		if (!attendeeLoggedIn && !p.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) && loginPopupPending) {
			p.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);

			showLoginPopup();
		}
	}

	/**
	 * Queues the rebuild on the view's message queue and asks the tile factory for a fresh list.
	 * It relies on onViewCreated having assigned tilesLayout and profileAdapter, because bus
	 * events and onStart call it.
	 */
	private void refreshProfileTiles() {
		tilesLayout.post(() -> {
			List<ProfileTile> tiles = Product.getInstance().getProfileTileFactory().getProfileTiles();

			profileAdapter.setTiles(tiles);
		});
	}

	private void showLoginPopup() {
		// Every outcome, whether activated, cancelled or declined, ends in the same bottom-bar and
		// tile refresh; both branches of onActivated do identical work.
		AttendeeApi.getInstance().activate(getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {
			private void refreshUi() {
				updateBottomBarState();
				refreshProfileTiles();
			}

			@Override
			public void onActivated(boolean isCreated) {
				if (AttendeeApi.getInstance().hasSyncAccount()) {
					updateBottomBarState();
					refreshProfileTiles();
				} else {
					refreshUi();
				}
			}

			@Override
			public void onCancel() {
				refreshUi();
			}

			@Override
			public void onDeclined() {
				refreshUi();
			}
		});
	}

	/**
	 * Used for badge and message events, which change what existing tiles display, so the tiles
	 * are re-bound without requesting a new list from the factory.
	 */
	private void notifyAdapterDataChanged() {
		if (profileAdapter != null) {
			profileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tracking needs both a nav and an attached context, and the screen view holds the activity
	 * only through a weak reference.
	 */
	protected void trackScreenView() {
		if (getNav() != null && getContext() != null) {
			ScreenViewUtil.trackScreenView(new MyProfileScreenView(getNav(), new WeakReference<>(getActivity())));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// load initial logged in state
		attendeeLoggedIn = AttendeeApi.getInstance().hasSyncAccount();

		// update bottom bar state
		updateBottomBarState();
	}

	@Subscribe
	public void onAttendeeBadgeActivated(AttendeeApi.OnAttendeeBadgeActivated event) {
		refreshProfileTiles();
	}

	@Subscribe
	public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
		// The state is re-read from AttendeeApi instead of being assumed true, so the bar matches
		// the actual account.
		attendeeLoggedIn = AttendeeApi.getInstance().hasSyncAccount();

		updateBottomBarState();
		refreshProfileTiles();
	}

	@Subscribe
	public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {
		loginPopupPending = false;
		attendeeLoggedIn = AttendeeApi.getInstance().hasSyncAccount();

		updateBottomBarState();
		refreshProfileTiles();
	}

	@Subscribe
	public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated event) {
		updateBottomBarState();
		refreshProfileTiles();
	}

	@Subscribe
	public void onBadgeUpdate(BadgeUpdate event) {
		notifyAdapterDataChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the @Subscribe handlers below would not receive bus events.
		enableBusRegistration();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first replaces any items already in the menu instead of appending this screen's
		// items to them.
		menu.clear();
		inflater.inflate(R.menu.menu_my_profile, menu);

		// hide settings unless configured for the top bar
		if (!CONFIG.myProfileShowSettingsInTopBar()) {
			menu.removeItem(R.id.menu_item_settings);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.myprofile, container, false);
	}

	@Subscribe
	public void onNewDirectMessageReceived(AttendeeMessagingApi.OnNewDirectMessagesSynced event) {
		if (event.hasIncoming) {
			notifyAdapterDataChanged();
		}
	}

	@Subscribe
	public void onOnAttendeeDbReady(AttendeeApi.OnAttendeeDbReady event) {
		refreshProfileTiles();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// respond to menu item selection
		if (R.id.menu_item_settings == item.getItemId()) {
			// Settings is opened by handing a copy of the "/settings" nav to the navigation
			// helper.
			ReplaceInfoUtil.handleNav(Nav.getNavCopy("/settings"));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreenView();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The login state can change while this fragment is not started. Comparing against the
		// cached flag rebuilds the bar only on a change, while the tiles are refreshed on every
		// start.
		boolean loggedIn = AttendeeApi.getInstance().hasSyncAccount();
		if (loggedIn != attendeeLoggedIn) {
			attendeeLoggedIn = loggedIn;
			updateBottomBarState();
		}

		refreshProfileTiles();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// bottom bar
		bottomBarView = BottomBarUtil.findBottomBar(view, R.id.bbv_bottom_bar);
		if (bottomBarView != null) {
			bottomBarView.applyTheme();
			bottomBarView.removeAllItems();
		}

		// The theme defaults are 2 columns and 4 dp spacing. The same spanCount goes to the
		// adapter, the layout manager and the spacing decoration, so span sizes and gaps agree
		// with the column count.
		int spanCount = Theme.getIntOrDefault("my_profile_tile_column_span", 2);
		int spacing = Theme.getIntOrDefault("my_profile_tile_padding", 4);

		profileAdapter = new MyProfileAdapter(getActivity(), spanCount);
		RecyclerView.LayoutManager manager = new GridLayoutManager(Controller.getAppContext(), spanCount);
		((GridLayoutManager) manager).setSpanSizeLookup(profileAdapter.getSpanSizeLookup());

		tilesLayout = view.findViewById(R.id.tiles_layout);
		tilesLayout.setLayoutManager(manager);
		// The theme value is in dp and is converted to pixels before the decoration uses it.
		tilesLayout.addItemDecoration(new GridSpacingItemDecoration(spanCount, Util.dipToPixels(spacing), true));
		tilesLayout.setAdapter(profileAdapter);
	}
}
