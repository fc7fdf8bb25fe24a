/*
 * Lists the user's favorite events, grouped by time and with reminders enabled, through an event
 * adapter placed in the merge adapter after any headers a subclass adds. Calendar, reminder and
 * favorite-change bus events rerun the loader through reloadData. A registration-state change only
 * redraws the existing rows. On a normal load the list scrolls to the current event. A load
 * started by reloadData skips that scroll, so the user's scroll position survives a data refresh.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.RegistrationSession.OnRegistrationStateChanged;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * List fragment that shows the favorite events
 *
 */ 
public class Favorites_EventsList_F extends Favorites_List_F {

	/**
	 * True means the next finished load should scroll to the current event; reloadData sets it to
	 * false for exactly one load.
	 */
	protected boolean adjustHeaderOnLoad = true;

	/**
	 * The item click listener
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// get the list view
			ListView lv = getListView();

			// get event serial
			long eventSerial = EventAdapter.getEventSerial(v);

			// A serial of 0 or below marks a row with no event, and a null list view means the
			// view is gone, so both cases skip navigation.
			if (eventSerial > 0 && lv != null) {
				selectedPosition = lv.getPositionForView(v);
				// Subtracting the header rows turns the list position into the event adapter's own
				// row index.
				selectedPosition = selectedPosition - lv.getHeaderViewsCount();

				// open in navigation
				Event evt = new Event(eventSerial);
				evt.openInNavigation();
			}
		}
	};

	@Override
	public void setupContent() {
		super.setupContent();

		prepareAdapters();
		
		// add all headers
		addHeaders(mergeAdapter);
		
		// add agenda
		adapter = FavoritesEventsAdapter.create(getActivity(), null, itemClickListener, null);
		((EventAdapter) adapter).enableReminder();
		((EventAdapter) adapter).setGroupByTime(true);
		((EventAdapter) adapter).setCompactDate(false);
		
		// add
		mergeAdapter.addAdapter(adapter);
		
		// set state
		setListShown(false);

		restartLoader();
	}
	
	
	@Override
	public Drawable createMegaphoneDrawable() {
		Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getAppContext());
		builder.setDefaultRes(R.drawable.btn_event_favorite_0);
		return builder.build();
	}

	

	/**
	 * Subclasses add header adapters here. It runs before the event adapter is added, so headers
	 * come first in the merged list, which the selection maths below relies on.
	 */
	protected void addHeaders(MergeAdapter mergeAdapter) {
		// nop
	}

	
	@Subscribe
	public void onCalendarChange(OnAgendaObjCalendarChanged event) {
		// update on calendar change
		reloadData();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Subscribe
	public void onRegistrationStateChanged(OnRegistrationStateChanged event) {
		// Only redraws the rows; no new query is run, so the cursor data stays the same.
		adapter.notifyDataSetChanged();
	}


	@Subscribe
	public void onReminderChange(OnAgendaObjReminderChanged event) {
		// update on reminder change
		reloadData();
	}


	@Subscribe
	public void onStatusChange(FavoriteChange event) {
		reloadData();
	}


	@Override
	protected void reloadData() {
		// Cleared before the reload starts so that the resulting load sees false and leaves the
		// scroll position alone.
		adjustHeaderOnLoad = false;
		super.reloadData();
	}

	@Override
	protected SqlCursorLoader createListLoader() {
		String[] types = getArguments().getStringArray("type");
			
		// return
		return EventFavorites.createFavoritesLoader(Controller.getAppContext(), types);
	}
	
	/**
	 * Scroll to current event
	 */
	@Override
	public void updateEmptyStateForCursor(Loader<Cursor> loader, Cursor cursor) {
		super.updateEmptyStateForCursor(loader, cursor);

		if(adjustHeaderOnLoad){
			// position of the current event, shifted by the header rows
			int selection = Event.findCurrentPosition(cursor) + getListView().getAdapter().getCount() - adapter.getCount();
			
			setSelection(selection);
		}
		// reset the flag
		else{
			// Re-armed so that any later load not started by reloadData scrolls to the current
			// event again.
			adjustHeaderOnLoad = true;
		}
	}
}
