/*
 * Builds an event list from the navigation: setupContent parses category, offset, time frame,
 * position and flag settings into fields, adds an optional category header, attaches an
 * EventAdapter to mergeAdapter and starts loader 0. onCreateLoader then turns those fields into an
 * EventsQueryBuilder query, so the fields must be set before the loader runs. Favorite changes on
 * the bus refresh the rows, and each resume records a screen view.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.fragments.analytics.EventListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * A {@link com.selbero.azimov.fragments.DualPaneEventList_F} that defines how events
 * are loaded
 */
public class EventList_Activity_Fragment extends DualPaneEventList_F {
	/**
	 * -1 means no category filter, and the header then shows the "all" string.
	 */
	protected long categoryId = -1;

	protected long offset = -1;
	private boolean expandCategory;
	private Event.TimeFrame timeFrame;
	private boolean scrollToBottom;

	private boolean filterByFlag;


	/**
	 * Get the sorting field
	 */
	private String getSortField() {
		return CONFIG.eventListOrderBy();
	}

	private boolean isSortedByTimeStart() {
		// Exact match only: an order of "event.time_start" counts as not sorted by time start.
		return getSortField().equals("time_start");
	}

	@Override
	public void setupContent() {
		super.setupContent();

		Nav nav = getNavigation();

		if (nav != null) {
			String category = nav.getCategory();
			if (!TextUtils.isEmpty(category)) {
				// The category must be a decimal number; Long.parseLong throws
				// NumberFormatException otherwise.
				categoryId = Long.parseLong(category);
			}
			offset = nav.getOffset();
			expandCategory = nav.shouldExpandCategory();
			String strTimeFrame = nav.getTimeFrame();
			if (!TextUtils.isEmpty(strTimeFrame)) {
				// Case-insensitive: "Now" gives NOW, "NEXT" gives FUTURE, and any other value
				// leaves timeFrame unchanged.
				if (strTimeFrame.toLowerCase().equals("now")) {
					timeFrame = Event.TimeFrame.NOW;
				} else if (strTimeFrame.toLowerCase().equals("next")) {
					timeFrame = Event.TimeFrame.FUTURE;
				}
			}

			String position = nav.getPosition();

			if (!TextUtils.isEmpty(position)) {
				if (position.toLowerCase().equals("bottom")) {
					scrollToBottom = true;
				}
			}

			filterByFlag = nav.isFilterByFlag();
		}

		// Runs after the nav is parsed because it reads categoryId, and before the adapter is
		// added, so the header view enters mergeAdapter first.
		addCategoryHeader();

		EventAdapter adapter = EventAdapter.create(getActivity(),
				null, onEventClickListener, null);

		adapter.setCompactDate(true);

		adapter.setGroupByName(CONFIG.shouldGroupByName(!isSortedByTimeStart()));

		adapter.setUseEventNameColumn(shouldUseNaturalOrder());

		this.adapter = adapter;

		mergeAdapter.addAdapter(adapter);

		initLoader();


	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			// Only loader id 0 is known; any other id gets null.
			default:
				return null;

			case 0:
				EventsQueryBuilder queryBuilder = new EventsQueryBuilder();

				queryBuilder.setTimeFrame(timeFrame);
				queryBuilder.setTopFilterId(offset);

				queryBuilder.setOrderBy(getSortField());

				queryBuilder.setNotParent(scrollToBottom);

				queryBuilder.setIncludeChildEvents(filterByFlag);

				if (categoryId != -1) {
					queryBuilder.setCategoryIds(String.valueOf(categoryId));

					// With expansion the direct category filter is dropped for a parent filter,
					// e.g. categoryId 42 becomes setCategoryIds(null) plus
					// setParentCategoryId(42).
					if (expandCategory) {
						queryBuilder.setCategoryIds((String) null);
						queryBuilder.setParentCategoryId(categoryId);
					}
				}

				return queryBuilder.createLoader();
		}
	}

	protected void addCategoryHeader() {

		//Show group header if we have needed information
		String name;
		if (categoryId != -1) {
			name = EventCategory.getNameForSerial(categoryId);
		} else {
			name = getString(R.string.all);
		}

		if (!TextUtils.isEmpty(name)) {

			if (CONFIG.useTwoLineCategoryHeader()) {
				String parent = null;
				long parentId = EventCategory.findIdBySerial(categoryId);
				// A parent id of 0 means no parent, and the header's second line gets null.
				if (parentId != 0) {
					parent = EventCategory.getNameForSerial(parentId);
				}

				mergeAdapter.addView(ViewUtil.createListHeader2Lines(getActivity(), name, parent));
			} else {

				mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(getActivity(), name).build());

			}

		}
	}

	protected void initLoader() {
		// restartLoader re-runs the query with the current fields even if loader 0 already exists,
		// which lets callers reload after changing them.
		getLoaderManager().restartLoader(0, null, this);
	}

	protected Boolean shouldUseNaturalOrder() {
		return CONFIG.useEventNameColumn(!isSortedByTimeStart());
	}

	protected void trackScreenView() {

		if (getNav() != null && getContext() != null){
			ScreenViewUtil.trackScreenView(new EventListScreenView(getNav(), new WeakReference<>(getActivity())));
		}
	}

	@Subscribe
	public void onFavoriteChanged(FavoriteChange favoriteChange) {
		if (favoriteChange.containsObjectOfClass(Event.class)) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		trackScreenView();
	}
}
