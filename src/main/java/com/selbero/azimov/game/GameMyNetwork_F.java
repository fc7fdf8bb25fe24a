/*
 * Shows a grid of the attendees listed in a GameTabMyNetwork. Loader 0 queries Attendee using the
 * tab's attendee serials joined by commas. A non-empty result is merged with one blank row so the
 * adapter's hidden last cell is that row rather than a real attendee. A null or empty result
 * leaves the grid empty, and the empty view's icon and title then depend on the attendee-list
 * permission. An update event with the same tab key replaces the tab and restarts the loader.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtil;

/**
 * The fragment that shows the list of other attendees in your network
 *
 */
public class GameMyNetwork_F extends Azimov_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Comes from the fragment arguments and is read each time the loader is created.
     */
    private GameTabMyNetwork tab;
    /**
     * Created in onViewCreated; onLoaderReset may run without it and checks for null.
     */
    private GameMyNetworkAttendeeAdapter adapter;

    /**
     * Load the attendees of the network tab
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For example, attendees 12 and 40 become "12,40"; TextUtils.join uses each element's
        // toString.
        return Attendee.getLoaderForSerials(getContext(), TextUtils.join(",", tab.getAttendees()));
    }

    /**
     * Reset the data when loader finished
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            // have at least one attendee
            // add an extra "placeholder" at the end; the adapter hides the last row
            MatrixCursor c = new MatrixCursor(new String[] {
                    "_id",
                    "first_name",
                    "last_name",
                    "picture_url",
                    "subtitle"
            });

            // These values are never shown, because the adapter hides the last row before reading
            // any columns.
            c.addRow(new Object[] { -1, "", "", "", "" });

            // For example, 3 attendees give a merged cursor of 4 rows, and the adapter hides the
            // row at position 3.
            MergeCursor mc = new MergeCursor(new Cursor[] {
                    data, c
            });

            adapter.swapCursor(mc);
        } else {
            // just set the cursor as is, since it's 0 or null,
            // the empty state will show
            adapter.swapCursor(data);
        }
    }

    /**
     * Reset all the data when loader resets
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) adapter.swapCursor(null);
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    /**
     * Reload the attendees
     */
    private void reloadAttendees () {
        // restartLoader drops any existing loader 0 and runs a new query, so a replaced tab's
        // attendee list takes effect; initLoader would have reused the old results.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by newInstance, or getArguments() is null here.
        tab = (GameTabMyNetwork) getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView grid = (GridView)view.findViewById(R.id.game_my_network_attendee_grid);
        adapter = new GameMyNetworkAttendeeAdapter(this);
        grid.setAdapter(adapter);

        View emptyView = view.findViewById(R.id.game_my_network_empty);
        // Configured before being attached, so the grid never shows the default empty-view
        // contents.
        setupEmptyView(emptyView);
        grid.setEmptyView(emptyView);

        // Started only after the adapter exists, because onLoadFinished calls swapCursor on it
        // without a null check.
        reloadAttendees();
    }

    public static GameMyNetwork_F newInstance(GameTabMyNetwork tab) {
        GameMyNetwork_F instance = new GameMyNetwork_F();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        instance.setArguments(args);
        return instance;
    }

    @Subscribe
    public void onGameTabUpdated (OnGameTabUpdated update) {
        // Skipping updates without a view also avoids restarting the loader before the adapter
        // exists.
        if (getView() == null) return;

        if (tab.getKey().equals(update.getTab().getKey())) {
            // The cast assumes a matching key always comes with a GameTabMyNetwork.
            tab = (GameTabMyNetwork)update.getTab();
            reloadAttendees();
        }
    }

    /**
     * Setup the empty view to take into account the permission
     * of the attendee list
     */
    private void setupEmptyView(View emptyView) {
        // Read once when the view is created; a later permission change does not update the empty
        // view.
        boolean hasAttendeeList = AttendeeApi.getInstance().hasAttendeeListPermission();

        Drawable icon;

        if (hasAttendeeList) {
            Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getActivity());
            drawableBuilder.setDefaultRes(R.drawable.game_my_network_empty_icon);
            icon = drawableBuilder.build();
        } else {
            // Without the permission, the generic attendee placeholder replaces the themed empty
            // icon.
            icon = ViewUtil.createPlaceholder(getActivity(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);

        }

        ImageView emptyViewIcon = (ImageView) emptyView.findViewById(R.id.empty_picture);
        emptyViewIcon.setImageDrawable(icon);

        // Empty View Title
        int titleRes = hasAttendeeList ? R.string.game_my_network_empty_title : R.string.no_permission_attendee_list;
        TextView emptyViewTitle = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyViewTitle.setText(titleRes);

        // Empty View Subtitle
        View emptyViewSubtitle = emptyView.findViewById(R.id.empty_subtitle);
        // The subtitle is always hidden, whichever title is shown.
        emptyViewSubtitle.setVisibility(View.GONE);
    }
}
