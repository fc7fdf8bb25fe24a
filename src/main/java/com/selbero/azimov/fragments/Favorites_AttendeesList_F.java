/*
 * Shows the user's favorite attendees in a list that is fed by a SQL cursor loader. setupContent
 * builds the attendee adapter and adds it to the shared merge adapter, but only when the attendee
 * database is present. It then hides the list and restarts the loader. createListLoader builds the
 * query from the active favorite attendee serials, narrowed by the "type" argument when arguments
 * exist. Each FavoriteChange bus event triggers a reload.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

public class Favorites_AttendeesList_F extends Favorites_List_F {

	@Override
	public void setupContent() {
		super.setupContent();

		prepareAdapters();

		// check for db
		if (AttendeeApi.getInstance().isDbPresent()) {
			adapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// get the tag
					long attendeeSerial = (Long) v.getTag();

					// go to detail
					if (attendeeSerial > 0) {
						// The list position counts header rows, so the header count is subtracted
						// to get the adapter row; for example, list position 3 with 1 header gives
						// row 2.
						selectedPosition = getListView().getPositionForView(v);
						selectedPosition = selectedPosition - getListView().getHeaderViewsCount();

						ReplaceInfoUtil.refreshObject(new Attendee(attendeeSerial));
					}

				}
			});
			
			// add
			mergeAdapter.addAdapter(adapter);

			// set state
			setListShown(false);

			// Without a restarted loader the adapter stays empty, because nothing else in this
			// class queries attendees.
			restartLoader();
		} else {
			// With no attendee database there is nothing to load, so the list is shown at once and
			// the empty view is hidden.
			setListShown(true);

			hideEmptyView();
		}
	}

	
	@Override
	public CharSequence getTitle() {
		return SEMANTICS.favoritesListAttendeeTitle();
	}

	
	@Override
	protected SqlCursorLoader createListLoader() {
		// get columns
		String columns = AttendeeFavorites.getActiveAttendeeSerialsQuery();

		Bundle args = getArguments();
		
		// get manual list
		String[] types = null;
		// Whenever arguments exist, the typed loader is used even if the "type" entry is missing
		// and types stays null; only a fragment with no arguments falls back to the untyped
		// loader.
		if(args != null) {
			types = args.getStringArray("type");
			return Attendee.getLoaderForSerialsAndTypes(getActivity(), columns, types);
		}
		
		// get list
		return Attendee.getLoaderForSerials(getActivity(), columns);
	}

	
	@Subscribe
	public void onStatusChange(FavoriteChange event) {
		reloadData();
	}

	

}
