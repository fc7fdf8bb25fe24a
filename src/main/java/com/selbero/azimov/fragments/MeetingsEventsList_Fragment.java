/*
 * Builds one date-sorted list that mixes favourite meetings and favourite events, with a divider
 * heading each day. Meetings arrive through the MeetingController listener, which calls
 * reloadMeetings; events arrive through loader 10, whose results go to loadEventFavorites. Each
 * source rebuilds its own bucket in itemsByType and passes copies of the old and new entries to
 * replaceItems on the serial executor. replaceItems patches allItems, regenerates dividers, sorts,
 * and posts a copy into the adapter's list. Bus events restart the loaders, and onCreate must
 * create the buckets before any of these paths run.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CustomTypeAndEventAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.DateDivider;
import com.selbero.azimov.pojo.EventFavoriteListItem;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MeetingsEventsList_Fragment extends FavoriteFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Holds every entry, dividers included. visibleItems is the adapter's list and is refilled
	 * only inside a listView post, so the adapter sees changes on the UI thread.
	 */
	private final List<FavoriteListItem> allItems = new Vector<>();
	private List<FavoriteListItem> visibleItems = new ArrayList<>();
	/**
	 * One bucket per item class, created in onCreate. It is set to null in onDestroy, which makes
	 * replaceItems return without doing anything.
	 */
	private Map<Class, Vector<FavoriteListItem>> itemsByType = new HashMap<>();

	private ArrayAdapter<FavoriteListItem> listAdapter;
	private MeetingController meetingController;
	private EventAdapter eventAdapter;

	/**
	 * Separate locks let a meeting rebuild and an event rebuild run at the same time, since each
	 * touches only its own bucket; replaceItems serialises their effect on allItems.
	 */
	private final Object meetingLock = new Object();
	private final Object cursorLock = new Object();

	/**
	 * The old bucket is copied to removed before it is refilled from the controller. If both the
	 * old and new sets are empty, no update is queued.
	 */
	private void reloadMeetings() {
		FragmentActivity a = getActivity();
		if (a == null)
			return;

		synchronized (meetingLock) {
			// get all the meetings
			List<FavoriteListItem> l = itemsByType
					.get(MeetingFavoriteListItem.class);
			final List<FavoriteListItem> removed = new ArrayList<>(l);
			l.clear();
			Iterator<Meeting> iterator = meetingController.iterator();
			while (iterator.hasNext())
				l.add(Product.getInstance().createMeetingFavoriteItem(iterator.next(),
						a));

			final List<FavoriteListItem> inserted = new ArrayList<>(l);
			if (removed.isEmpty() && inserted.isEmpty())
				// short circuit
				return;

			// loads the dates
			ThreadManager.serialManager().execute(() -> {
				for (FavoriteListItem item : inserted)
					// pre-load the dates
					// yes, don't need the reference
					item.getDate();

				replaceItems(inserted, removed);
			});
		}
	}

	/**
	 * Id 10 is the id that onCreateLoader and onLoadFinished respond to; restarting discards the
	 * previous query.
	 */
	private void loadFavorites() {
		getLoaderManager().restartLoader(10, null, this);
	}

	/**
	 * Dividers are inserted before sorting, and each divider's date is midnight. An event at 14:30
	 * therefore sorts after its own day's divider, and items with a null date sort first.
	 */
	private void refreshItems() {
		insertDateDividers();
		Collections.sort(allItems, new Comparator<FavoriteListItem>() {

			@Override
			public int compare(FavoriteListItem lhs, FavoriteListItem rhs) {
				Date dlhs = lhs.getDate();
				Date drhs = rhs.getDate();

				// Equal dates, or two nulls, compare equal. A null date sorts first.
				if (dlhs == drhs)
					return 0;
				else if (dlhs == null)
					return -1;
				else if (drhs == null)
					return 1;

				return dlhs.compareTo(drhs);
			}
		});

		// With no list view, allItems is still updated, but visibleItems and the adapter are left
		// as they were.
		if (listView != null)
			listView.post(() -> {
						visibleItems.clear();
						visibleItems.addAll(allItems);
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
			);
	}

	/**
	 * Old dividers are taken out of allItems first, so repeated refreshes do not pile them up.
	 * Days are cut in the configured time zone, and two items at 09:00 and 17:00 on the same day
	 * share one divider.
	 */
	private void insertDateDividers() {
		List<FavoriteListItem> dividers = itemsByType.get(DateDivider.class);
		for (FavoriteListItem divider : dividers)
			allItems.remove(divider);
		dividers.clear();

		Set<Date> uniqueDates = new HashSet<>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(DateUtil.getConfiguredTimeZone());

		for (int i = 0; i < allItems.size(); i++) {
			Date eventDate = allItems.get(i).getDate();
			calendar.setTime(eventDate);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date day = calendar.getTime();
			if (uniqueDates.add(day)) {
				dividers.add(new DateDivider(day));
			}
		}

		allItems.addAll(dividers);
	}

	/**
	 * Synchronized on the fragment so meeting and event updates are applied one at a time, and
	 * none that is still queued runs after onDestroy has released the lists.
	 */
	synchronized void replaceItems(final List<FavoriteListItem> inserted,
			final List<FavoriteListItem> removed) {
		if (itemsByType == null)
			return;
		allItems.removeAll(removed);
		allItems.addAll(inserted);
		refreshItems();
	}

	/**
	 * setNotifyOnChange(false) means the list redraws only on the explicit notify in refreshItems,
	 * after visibleItems has been fully refilled.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// register ourselves
		meetingController.initLoader(getLoaderManager());

		if (listAdapter == null) {
			listAdapter = new CustomTypeAndEventAdapter(getActivity(),
					R.layout.row_1line, visibleItems);
			listAdapter.setNotifyOnChange(false);
		}
		listView.setAdapter(listAdapter);
		listView.loadAd(getSourceName());
		listView.resumeAds();
		// initial
		loadFavorites();
	}

	@Subscribe
	public void onCalendarChange(OnAgendaObjCalendarChanged obj) {
		loadFavorites();
	}

	/**
	 * The buckets must exist before reloadMeetings or loadEventFavorites reads them, and both
	 * assume a non-null bucket.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemsByType.put(EventFavoriteListItem.class,
				new Vector<>());
		itemsByType.put(MeetingFavoriteListItem.class,
				new Vector<>());
		itemsByType.put(DateDivider.class, new Vector<>());
		meetingController = new MeetingController();
		// just callback and trigger refresh of the list
		meetingController.setListener(this::reloadMeetings);
		eventAdapter = EventAdapter.create(getActivity(), null, null, null);
		eventAdapter.enableReminder();
	}

	@Override
	public synchronized void onDestroy() {
		meetingController = null;
		allItems.clear();
		itemsByType = null;
		listAdapter = null;
		super.onDestroy();
	}

	@Subscribe
	public void onFavoriteChange(FavoriteChange obj) {
		loadFavorites();
	}

	/**
	 * A meeting status change refreshes the meeting loader only; event favourites are not
	 * reloaded.
	 */
	@Subscribe
	public void onMeetingChange(MeetingStatusChange obj) {
		// reload
		meetingController.initLoader(getLoaderManager());
	}

	@Subscribe
	public void onReminderChange(OnAgendaObjReminderChanged obj) {
		loadFavorites();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == 10) {
			Bundle b = getArguments();
			if (b != null) {
				String[] types = b.getStringArray("type");
				if (types == null)
					types = new String[] {};
				return EventFavorites.createFavoritesLoader(getActivity(), types);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx
	 * .loader.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == 10) {
			loadEventFavorites(data);
		}
	}

	private void loadEventFavorites(final Cursor cursor) {
		// A null, closed or already read cursor leaves the current event favorites unchanged; an
		// empty one clears them.
		if (cursor == null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast()))
			return;
		// delete any event favorites
		synchronized (cursorLock) {
			List<FavoriteListItem> l = itemsByType
					.get(EventFavoriteListItem.class);
			final List<FavoriteListItem> removed = new ArrayList<>(l);
			l.clear();
			// Reading starts at the cursor's current position. A fresh cursor at -1 yields every
			// row, and the cursor is left after its last row, so a redelivery of the same cursor
			// is caught by the isAfterLast guard above.
			while (cursor.moveToNext())
				l.add(new EventFavoriteListItem(cursor, eventAdapter));
			final List<FavoriteListItem> inserted = new ArrayList<>(l);
			ThreadManager.serialManager().execute(() -> {
				replaceItems(inserted, removed);
			});
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx
	 * .loader.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
