/*
 * Lists events as rows through an EventAdapter, for a data object that must be an Attendee.
 * restartLoader first builds the SQL query on a disk thread through ShareMyScheduleStore. It then
 * returns to the main thread to run the inherited restart, whose loader callback wraps that query
 * in a SqlCursorLoader. Tapping a row opens the event whose serial is read from the row view.
 * After onResume registers the section on the bus, each FavoriteChange event rebuilds the query
 * and reloads the list.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

public class CommonFavoritesSection extends LinearAdapterSection implements LifeCycleObserver {

    /**
     * Written on the disk thread before the loader is restarted; onCreateLoader reads it when the
     * loader is created.
     */
    public SqlQuery query;
    private View.OnClickListener itemClickListener = view -> {
        // The serial is taken from the tapped row view, so no cursor lookup is needed to open the
        // event.
        long serial = EventAdapter.getEventSerial(view);
        Event event = new Event(serial);
        event.openInNavigation();
    };

    public CommonFavoritesSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected void restartLoader() {
        // The order matters: the query must exist before super.restartLoader runs, or
        // onCreateLoader would get a stale or null query.
        ThreadManager.diskManager().execute(() -> {
            // The cast throws ClassCastException unless dataObject is an Attendee.
            query = ShareMyScheduleStore.getInstance().buildFavoriteEventsQuery((Attendee)dataObject);
            Util.runOnMainThread(super::restartLoader);
        });
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        // The activity is held weakly; once it is gone, no adapter is created and null is
        // returned.
        if (activity == null) {
            return null;
        }
        return new EventAdapter(activity, null, itemClickListener, "");
    }

    @Override
    public void onResume() {
        BusProvider.register(this);
    }

    @Override
    public void onRestart() {
        BusProvider.unregister(this);
    }

    @Override
    public Status getStatus() {
        return super.getStatus();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChange event) {
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SqlCursorLoader(Controller.getAppContext(), query);
    }

}
