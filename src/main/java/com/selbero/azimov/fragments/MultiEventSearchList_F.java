/*
 * Searches the cached event table and shows the matches in one list. Tapping a match opens the
 * details screen with its Pid. Typing in the search box and SearchTextAvailable events from the
 * Otto bus both go through onSearchTextChanged. restartLoader shows a progress bar, and
 * onLoadFinished hides it and hands the cursor to the adapter. The minimum query length is 0.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.PidDetails_Activity;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Search for events in the multi event database
 */
public class MultiEventSearchList_F extends AbsSearchList_F {

	/**
	 * Created in addResultsAdapter and given a cursor by onLoadFinished.
	 */
	private PidCursorAdapter searchAdapter;
	/**
	 * Set in onViewCreated. restartLoader and onLoadFinished use it without a null check, so they
	 * must run after the view exists.
	 */
	private View loadingView;

	@Override
	protected void restartLoader(Bundle args) {
		loadingView.setVisibility(View.VISIBLE);
		// Loader id 0 is reused, so each new query replaces the previous load.
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public void setListShown(boolean visible) {
		// INVISIBLE keeps the list's space in the layout while it is hidden.
		if (visible) {
			getListView().setVisibility(View.VISIBLE);
		} else {
			getListView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(com.selbero.azimov.R.layout.fragment_custom_search,
				container, false);
	}

	/**
	 * Search text posted on the Otto bus takes the same path as typing in the box.
	 */
	@Subscribe
	public void onSearchTextAvailable(SearchTextAvailable available) {
		onSearchTextChanged(available);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setEmptyView(view
				.findViewById(com.selbero.azimov.R.id.txt_empty));

		((EditText) view.findViewById(com.selbero.azimov.R.id.txt_search))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each edit is wrapped in the same event type the bus delivers, so both
						// sources are handled alike.
						onSearchTextChanged(new SearchTextAvailable(s
								.toString()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// nothing
					}

					@Override
					public void afterTextChanged(Editable s) {
						// nothing
					}
				});

		loadingView = view.findViewById(com.selbero.azimov.R.id.pb_loading);
	}

	@Override
	protected void addResultsAdapter(MergeAdapter merger) {
		// this shows the search results
		searchAdapter = new PidCursorAdapter(getActivity(),
				com.selbero.azimov.R.layout.row_2lines, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is checked for null and for type, so rows without a Pid do
						// nothing.
						Object tag = v.getTag();
						if (tag == null) {
							return;
						}

						if (!(tag instanceof Pid)) {
							return;
						}

						Pid pid = (Pid) tag;

						Bundle args = new Bundle();
						// The details screen must read this same literal key.
						args.putSerializable(
								"com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", pid);

						Intent i = new Intent(getActivity(),
								PidDetails_Activity.class);
						i.putExtras(args);
						startActivity(i);
					}
				});
		merger.addAdapter(searchAdapter);
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Before the view exists or after it is gone, the text is dropped.
		if (getView() == null) {
			return;
		}

		((TextView) getView().findViewById(com.selbero.azimov.R.id.txt_empty))
				.setText(text);
	}

	@Override
	protected SqlCursorLoader createSearchLoader(int id, String query) {
		// The loader id is not used; the query goes straight to the cache table's searchPids.
		return CachePidTable.getInstance(getActivity()).searchPids(
				getActivity(), query);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		
		// Hidden only after the parent has handled the result.
		loadingView.setVisibility(View.GONE);
		searchAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The reset may come when addResultsAdapter never ran.
		if (searchAdapter != null) {
			searchAdapter.swapCursor(null);
		}
	}

	@Override
	protected int getMinQueryLength() {
		// 0 sets no lower limit on query length.
		return 0;
	}
}
