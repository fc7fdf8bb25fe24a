package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.service.EmailExporter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.FavoritesScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.MeetingsApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts one pager page per favorites tab that matches the nav's object types, and rebuilds the
 * bottom bar for whichever tab is selected.
 */
public class Favorites_Activity_Fragment extends AzimovFragmentImpl {



	/// widgets
	private ViewPager viewPager;



	private PagerSlidingTabStrip tabStrip;
	private final FavConfig favConfig = FavConfig.getInstance();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @Subscribe handlers below for login, logout and sync-finished events rely on this
		// bus registration.
		enableBusRegistration();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate view
		View v = inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
		
		
		return v;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// reference widgets
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		
		
		// setup screen
		if (favConfig != null) {
			setupViewPager();
		
			// sync on load when logged in
			if(AttendeeApi.getInstance().hasSyncAccount() && CONFIG.favoriteViewSyncOnload()){
				// A sync on load needs both a sync account and the config flag. It runs after the
				// pager exists, so its finish event can refresh the bar.
				syncFavorites();
			}
		}
	}

	
	@Override
	public FragmentPlacement getPlacement() {
		return FragmentPlacement.MASTER;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		trackScreenView();
	}
	
	

	/**
	 * Add logout button to the bottom bar
	 */
	private void addLogoutButton(BottomBarView view) {

		// ensure is login enable
		if (!AttendeeApi.getInstance().hasSyncAccount()) {
			return;
		}
		
		// ensure logout is shown in the bottom bar
		if(!CONFIG.syncShowLogoutInBottombar()){
			return;
		}

		// ensure sync is enabled
		if(!isSyncEnabled()){
			return;
		}
		
		// look for existing and replace it (we are about to rebuild it)
		view.removeItemByTag("BtnLogout");

		// show the view (it can be hidden in the xml by default depending on the nav bar)
		view.setVisibility(View.VISIBLE);

		// builder
		String caption = getString(R.string.logout);

		BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(caption, null);

		// set listener
		builder.setOnClickListener(new Runnable() {

			@Override
			public void run() {
				// Logging out is refused while a favorites sync is running; the user gets a toast
				// instead.
				if (FavoriteSyncApi.getInstance().syncInProgress) {
					// inform the user
					AlertUtil.newToastBuilder().setText(R.string.logout_while_sync).show();
				} else {
					// logout
					AttendeeApi.getInstance().logout(getActivity());
				}
			}
		});

		// set tag
		builder.setTag("BtnLogout");

		// build
		builder.setBar(view);
		builder.build();
	}

	
	
	private void addExportFavoritesButton(BottomBarView view) {
        // ensure control is active
        if (!CONFIG.enableFavoritesNavbarExportAll()) {
            return;
        }

        // look for existing and replace it (we are about to rebuild it)
        view.removeItemByTag("BtnExportFaves");

        // show the view (it can be hidden in the xml by default depending on the nav bar)
        view.setVisibility(View.VISIBLE);

        // builder
        String caption = getString(R.string.export_all_favorites);

        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(caption, null);

        // set listener
        builder.setOnClickListener(new Runnable() {

            @Override
            public void run() {
                // collect the tabs that are neither friends nor notes
                ArrayList<TabConfig.FavTab> tabs = new ArrayList<TabConfig.FavTab>();
                ArrayList<String> tabNames = new ArrayList<String>();

                FavoritesTabsPagerAdapter adapter = (FavoritesTabsPagerAdapter) viewPager.getAdapter();
                // Only tabs matching the nav's object types are counted, so i indexes the
                // adapter's filtered tabs.
                int NUM_PAGES = adapter.getCount();
                for (int i = 0; i < NUM_PAGES; ++i) {
                    TabConfig.FavTab tab = adapter.getTab(i);
                    String tabType = tab.getStyle();
                    if (tabType.equals("friend") ||
                            tabType.equals("note")) {

                    } else {
                        tabs.add(tab);
                        tabNames.add(tab.getTabName());
                    }
                }

                int count = tabNames.size();

                // With zero or one exportable tab no dialog is shown, and the list, even if empty,
                // goes straight to the exporter.
                if (count > 1) {
                    // show dialog to choose which tabs you want
                    final boolean[] checked = new boolean[count];
                    // tabs and tabNames are filled together, so checked[i], tabNames[i] and
                    // tabs[i] refer to the same tab. Every box starts unchecked.
                    for (int i = 0; i < count; ++i) {
                        checked[i] = false;
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setTitle(R.string.export_favorites_choose_title)
                            .setMultiChoiceItems(tabNames.toArray(new CharSequence[count]), checked,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            checked[which] = isChecked;
                                        }
                                    })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    ArrayList<TabConfig.FavTab> chosenTabs = new ArrayList<TabConfig.FavTab>();
                                    for (int i = 0; i < checked.length; ++i) {
                                        if (checked[i]) {
                                            // If nothing is ticked, OK still exports an empty
                                            // list.
                                            chosenTabs.add(tabs.get(i));
                                        }
                                    }

                                    // export
                                    EmailExporter.exportFavorites(getContext(), chosenTabs);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    // no-op
                                }
                            });

                    AlertDialog dialogUI = b.create();
                    dialogUI.show();
                } else {
                    // export the 1 list
                    EmailExporter.exportFavorites(getContext(), tabs);
                }
            }
        });

        // set tag
        builder.setTag("BtnExportFaves");

        // build
        builder.setBar(view);
        builder.build();
    }

	private void addExportNotesButton(BottomBarView view) {
	    // skip when the config flag is set
        if (CONFIG.enableExportNoteGlobal()) {
            return;
        }

        // look for existing and replace it (we are about to rebuild it)
		view.removeItemByTag("BtnExportNotes");

		// show the view (it can be hidden in the xml by default depending on the nav bar)
		view.setVisibility(View.VISIBLE);

		// builder
		String caption = getString(R.string.export_all_notes);

		BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(caption, null);

		// set listener
		builder.setOnClickListener(new Runnable() {

			@Override
			public void run() {
				NoteFavorites.exportNotes(getActivity());
			}
		});

		// set tag
		builder.setTag("BtnExportNotes");

		// build
		builder.setBar(view);
		builder.build();
	}

	

	
	/**
	 * Add sync button to the bottom bar
	 */
	private void addSyncButton(BottomBarView view, TabConfig.FavTab forTab) {

		// look for existing and replace it (we are about to rebuild it)
		view.removeItemByTag("BtnSync");

		// show the view (it can be hidden in the xml by default depending on the nav bar)
		view.setVisibility(View.VISIBLE);

		
		// ensure sync is allowed
		if(!isSyncEnabled()){
			// The old sync item was already removed above, so a stale button disappears even when
			// one of these checks ends the method.
			return;
		}
		
		// ensure sync is not hidden from nav bar
		if(!CONFIG.favouritesShowNavigationControllerToolbar()){
		    return;
        }

		// if we should only show if logged in
        if(CONFIG.syncToWebButtonItemHideLoggedOut()){
            if(!AttendeeApi.getInstance().hasSyncAccount()){
                return;
            }
        }

		// it does not support all types, ignore friend
		if(TextUtils.equals(forTab.getStyle(), "friend")){
			return;
		}
		
		// check sync allowed
		if(!FavoriteSyncApi.getInstance().isSyncAllowed()){
			return;
		}

		// builder
		String caption = getString(R.string.sync);

		SpannableStringBuilder sb = new SpannableStringBuilder(caption);

		// add the sub label
		Date lastSync = FavoriteSyncApi.getInstance().getLastSyncTimestamp(forTab.getSqlTable());
		// The "last synced" sub label appears only once this tab's table has a recorded sync time.
		if (lastSync != null) {

			RelativeDateFormatter.Builder subbuilder = new RelativeDateFormatter.Builder();

			// In an English locale this pattern gives text like "March 05 at 3:07 PM".
			subbuilder.setFormatter(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()));
			subbuilder.setCutoffInterval(RelativeDateFormatter.DateInterval.DAYS);
			subbuilder.setReferenceTime(lastSync.getTime());

			RelativeDateFormatter monthdayFormatter = subbuilder.build();
			String monthday = monthdayFormatter.format(System.currentTimeMillis());

			sb.append("\n");

			sb.append(getString(R.string.favorites_last_synced, monthday));
			// The span starts after the caption and its newline, so only the sub label shrinks to
			// 75%. For a 4-character caption the span runs from index 5 to the end.
			sb.setSpan(new RelativeSizeSpan(0.75f), caption.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(sb, null);

		// set listener
		builder.setOnClickListener(new Runnable() {

			@Override
			public void run() {
				// check for internet
				if (!NetworkUtil.isInternetRequired()) {
					// If the network check fails, the tap does nothing.
					return;
				}

				// try to fetch the sync account
				AttendeeApi attendee = AttendeeApi.getInstance();

				// if no attendee
				if (!attendee.hasSyncAccount()) {
					// Without a sync account the tap starts activation instead of syncing, and no
					// callback is passed.
					attendee.activate(getActivity(), (AttendeeApi.OnAttendeeActivatedListener) null);
				} else { // else sync
					syncFavorites();
				}
			}
		});

		// set tag
		builder.setTag("BtnSync");

		// build
		builder.setBar(view);
		builder.build();
	}

	
	protected boolean isSyncEnabled() {
		return FavoriteSyncApi.getInstance().isSyncEnabled();
	}


	@Subscribe
	public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
		refreshBottomBar();
	}


	@Subscribe
	public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {
		refreshBottomBar();
	}


	@Subscribe
	public void onFavoriteSyncFinished(FavoriteSyncApi.OnFavoriteSyncFinished event) {
		// A failed sync leaves the bar, and its last-synced label, unchanged.
		if (event.isSuccess()) {
			// refresh the sub label on the sync item
			refreshBottomBar();
		}
	}

	
	/**
	 * Rebuilds the bar items for the current page. It runs on page change, login, logout, a
	 * successful sync and initial setup.
	 */
	protected void refreshBottomBar() {
		BottomBarView bottombar = BottomBarUtil.findBottomBar(getView(), R.id.bbv_bottom_bar);
		if (bottombar != null) {
			bottombar.applyTheme();
		}

		
		// get the item
		int position = viewPager.getCurrentItem();
		TabConfig.FavTab tab = ((FavoritesTabsPagerAdapter) viewPager.getAdapter()).getTab(position);
		

		// favorites, meetings and friends tabs get the sync, logout and export buttons
		if (TextUtils.equals(tab.getStyle(), "fav")
			|| TextUtils.equals(tab.getStyle(), "meeting")
			|| TextUtils.equals(tab.getStyle(), "friend")) {
			// Sync, logout and export are added in this order; each add method removes its own
			// tagged item first, so repeated refreshes do not duplicate buttons.
			addSyncButton(bottombar, tab);
			addLogoutButton(bottombar);
			addExportFavoritesButton(bottombar);
		}

        if (TextUtils.equals(tab.getStyle(), "note")) {
             // Note tabs get only the export-notes button.
             addExportNotesButton(bottombar);
        }
	}



	protected void setupViewPager() {

        final Nav nav = getNav();

        // set view pager
        viewPager.setAdapter(new FavoritesTabsPagerAdapter(getChildFragmentManager(), favConfig, nav));
        
        // create the listener
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page change rebuilds the bottom bar for the newly selected tab.
				refreshBottomBar();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// nop
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// nop
			}
        });

        // tab captions are upper case when the themed value is 1
        Theme.GetDimension dimension = Theme.GetDimension.of(getAppContext());
        dimension.setDefaultRes(R.integer.sliding_tab_favs_textUppercase);
        // A themed value of 1 means upper case; any other value means mixed case.
        tabStrip.setAllCaps(dimension.resolveInteger().intValue() == 1);
        tabStrip.setViewPager(viewPager);
        PagerStripUtil.applyStyle(tabStrip);
        tabStrip.setShouldExpand(true);

        // check if we have a pending page index
        int position = nav.getSelectedTab();
        
        // check if we have a pending tab we want to go to
        String tabToDrived = nav.getTab();
        int tabToset;
        
        // switch to the requested tab
        if((tabToset = favConfig.indexOfTab(tabToDrived)) >= 0){
        	// set index
        	position = tabToset;
        	
        	// reset to avoid interfering other pages
        	nav.setTab("");
        }
        
        // ensure valid
        if (position < 0)
			position = 0;

        // set the page 
		viewPager.setCurrentItem(position);

		// refresh the bottom bar
		refreshBottomBar();
	}
	

	/**
	 * Favorites, notes and meeting bookings are synced as three separate calls, in this order.
	 */
	private void syncFavorites() {
		// sync favorites
		FavoriteSyncApi.getInstance().syncFavorites(null);

		// sync notes
        Product.getInstance().getNoteSyncApi().syncNotes();

		// sync bookings
		Product.getInstance().getAppComponent(MeetingsApi.class).syncMeetings();
	}

	
	/**
	 * Get the default fragment (for event tabs)
	 */
	public static Fragment getDefaultFragment() {
		return Product.getInstance().getFavoritesFragment();
	}

	
	protected void trackScreenView() {
		// check to avoid crash
		if(getNav() == null || getContext() == null) {
			return;
		}
		
		// send the screen view
		ScreenViewUtil.trackScreenView(new FavoritesScreenView(getNav(), new WeakReference<>(getActivity())));
	}


	/**
	 * Positions index only the tabs whose types match the nav's object types, not every configured
	 * tab.
	 */
	public static class FavoritesTabsPagerAdapter extends FragmentPagerAdapter {

		private FavConfig favConfig;
		String[] tabTypes;
		Nav nav;

		public FavoritesTabsPagerAdapter(FragmentManager fm, FavConfig cnf, Nav nav) {
			super(fm);
			this.favConfig = cnf;
			this.tabTypes = nav.getObjTypes();
			this.nav = nav;
		}

		
		@Override
		public int getCount() {
			return favConfig.countMatching(tabTypes);
		}


		@Override
		public CharSequence getPageTitle(int position) {
			return favConfig.getMatchingTabName(position, tabTypes);
		}


		@Override
		public Fragment getItem(int position) {
			// Meeting style or an "m" type wins over the table checks. Unknown tables fall back to
			// the default events fragment.
			TabConfig.FavTab tab = favConfig.getMatchingTab(position, tabTypes);;
			String sqlTable = tab.getSqlTable();
			List<String> types = Arrays.asList(tab.getTypes());
			Fragment f;
			
            // evaluate the fragment
			if (tab.getStyle().equals("meeting")
			|| types.contains("m")) {
				f = new MeetingsEventsList_Fragment();
			}
            // type friends
            else if (tab.getStyle().equals("friend")) {
                f = new FriendsList_Fragment();
            }

            // type notes
            else if (tab.getStyle().equals("note")) {
                f = new Favorites_NotesList_F();
            }
			// type events
			else if (sqlTable.equalsIgnoreCase("event")) {
				f = getDefaultFragment();
			}
			// type venues
            else if (sqlTable.equalsIgnoreCase("venue")) {
				f = new Favorites_VenuesList_F();
            }
            // type indexes
            else if (sqlTable.equalsIgnoreCase("event_type")) {
                 f = new Favorites_IndexesList_F();
            }
            // attendees
            else if (sqlTable.equalsIgnoreCase("attendee")) {
				f = new Favorites_AttendeesList_F();
			}
            // other
            else {
				f = getDefaultFragment();
			}

			// create bundle
			Bundle b = new Bundle();

			String[] type = tab.getTypes();
			int maxDegree = tab.getMaxDegree();
			boolean isForceLogin = tab.isForceLogin();
			String emptyViewTitle = tab.getEmptyViewTitle();
			String emptyViewSubtitle = tab.getEmptyViewSubtitle();

			// These keys are read by the list fragments: "type" for their loaders, and
			// "max_degree" by the indexes list.
			b.putStringArray("type", type);
			b.putInt("max_degree", maxDegree);
			b.putBoolean("force_login", isForceLogin);
			b.putParcelable("navigation", nav.toAndroidUri());
			b.putString("empty_view_title", emptyViewTitle);
			b.putString("empty_view_subtitle", emptyViewSubtitle);

			// set arguments
			f.setArguments(b);

			return f;
		}



        public TabConfig.FavTab getTab(int position) {
            return favConfig.getMatchingTab(position, tabTypes);
        }

	}

	

	@Override
	public void setPlacement(FragmentPlacement placement) {
		super.setPlacement(placement);

		// update children
		List<Fragment> children = getChildFragmentManager().getFragments();
		// Only children that implement AzimovFragment get the new placement.
		if(children != null){
			for(Fragment f : children){
				if(f instanceof AzimovFragment){
					((AzimovFragment) f).setPlacement(placement);
				}
			}
		}
	}
}
