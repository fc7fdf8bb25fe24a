package com.selbero.azimov.controllers;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapter.GenericTabsAdapter;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for a tab list. This controller 
 * takes a nav and loads the tab data.
 * 
 */
public class GenericTabsController {
	
	private JSONArray tabs;
	
	public GenericTabsController(Nav nav) {
		tabs = nav.getTabs(); 
	}
	
	public void populateTabs(GenericTabsAdapter adapter, ViewPager pager, PagerSlidingTabStrip tabStrip) {
		List<Nav> navList = new ArrayList<Nav>();
		int selectedIndex = 0;
		
		//look through tabs and add "good" navs
		for(int i = 0; i < tabs.length(); i++) {
			try {
				JSONObject obj = tabs.getJSONObject(i);
				// getString throws when "url" is missing, so that entry is skipped by the catch
				// below. "title" and "selected" are optional.
				String navString = obj.getString("url");
				String title = obj.optString("title", null);
				boolean isSelected = obj.optBoolean("selected");
	
				Nav nav = new Nav(Uri.parse(navString));
				if(!nav.hasTabs()) {
					//only set title if we retrieved a valid one from json
					if(title != null) {
						nav.setTitle(title);
					}
					// Entries without a display title or fragment are dropped, so selectedIndex
					// indexes navList, not tabs. Example: tabs [bad, B, C selected] give navList
					// [B, C] and index 1. If several are selected the last wins; if none, the
					// first.
					if(Util.isNotEmpty(nav.getDisplayTitle()) && nav.createFragment() != null) {
						//add valid nav
						navList.add(nav);
	
						//if this nav is "selected", mark that index
						if(isSelected) { selectedIndex = navList.size() - 1; }
					}
				} else {
					Log.warn("GenericTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
				}
			} catch (JSONException e) {
				Log.verbose("GenericTabsController", "Invalid Json for tab: " + this.tabs.optString(i));
			}
		}

		// give the list of navs to the adapter
		adapter.setNavs(navList);

		// The adapter receives the new navs before the strip is told to update.
		tabStrip.notifyDataSetChanged();

		// select the index marked as selected
		pager.setCurrentItem(selectedIndex);
	}
}
