package com.selbero.azimov.fragments;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;

/**
 * Master-pane list base. Subclasses assign the adapter; this class swaps cursors into it as loads
 * finish and reset.
 */
public abstract class DualPaneList_F extends ListWithAdBanners_F implements AzimovFragment {

    protected RowAdapter adapter;

    protected int selectedPosition = -1;

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        // Falls back to an empty title when no navigation is set, so this never returns null.
        return nav != null ? nav.getTitle() : "";
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Skipped if no adapter has been set yet. The state change below still runs.
        if (adapter != null) {
            adapter.swapCursor(data);
        }
        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            // When not resumed, only the empty state is flagged instead of switching the list
            // state.
            setEmptyStateShown(true);
        }

        updateEmptyStateForCursor(loader, data);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Cursor release is skipped when there is no activity or it is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed. We need to make sure we are no
            // longer using it.
            if (adapter != null)
                adapter.swapCursor(null);
        }
    }

    @Override
    public Fragment getInitialFragment() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
