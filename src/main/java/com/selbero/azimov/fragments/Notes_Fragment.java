/*
 * Shows a tabbed pager of note lists. onCreate reads the tab definitions from configuration,
 * onCreateView sets up the bottom bar and finds the pager, and onViewCreated attaches the pager
 * adapter and tab strip. Each page is a Favorites_NotesList_F given its tab's SQL table and type
 * list as arguments. When a sync account exists, a note sync starts each time the view is created.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class Notes_Fragment extends AzimovFragmentImpl {
	private TabConfig tabConfig;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// tabConfig must exist before onViewCreated creates the adapter, which reads tab count,
		// names and tables from it.
		tabConfig = new TabConfig(CONFIG.noteTabs());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_tabstrip_pager, null);

		setupBottomBar(fragmentView);

		// set up view pager
		viewPager = fragmentView.findViewById(R.id.view_pager);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// get adapter
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager());

		// set adapter
		viewPager.setAdapter(pagerAdapter);

		// and finally set strip
		PagerSlidingTabStrip mTabStrip = view.findViewById(R.id.tabs);
		PagerStripUtil.applyStyle(mTabStrip);
		// The adapter is set first so the strip has pages and titles to build its tabs from.
		mTabStrip.setViewPager(viewPager);
		mTabStrip.setShouldExpand(true);

		if (AttendeeApi.getInstance().hasSyncAccount()) {
			Product.getInstance().getNoteSyncApi().syncNotes();
		}
	}

	/**
	 * Set up bottom bar
	 */
	protected void setupBottomBar(View fragmentView) {
		BottomBarView bottomBar = BottomBarUtil.findBottomBar(fragmentView, R.id.bbv_bottom_bar);
		bottomBar.applyTheme();

		// The export item appears only when configuration enables it, and it exports all notes
		// through the current activity.
		if (CONFIG.enableExportNoteGlobal()) {
			BarItem.BarItemBuilder bb = new BarItem.BarItemBuilder(getString(R.string.export_all_notes), null);
			bb.setOnClickListener(new Runnable() {
				@Override
				public void run() {
					NoteFavorites.exportNotes(getActivity());
				}
			});
			bb.setBar(bottomBar);
			bb.build();
		}
	}

	/**
	 * Notes Adapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count and titles both come from tabConfig, indexed by pager position, so
			// tabs and pages stay aligned.
			return tabConfig.getTabCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabConfig.getTabName(position);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position,
			// and each page receives its table under "sql_table" and its types under "type".
			Bundle fragArgs = new Bundle();

			TabConfig.FavTab tab = tabConfig.getTab(position);

			fragArgs.putString("sql_table", tab.getSqlTable());
			fragArgs.putStringArray("type", tab.getTypes());

			Fragment frag = new Favorites_NotesList_F();
			frag.setArguments(fragArgs);
			return frag;
		}
	}
}
