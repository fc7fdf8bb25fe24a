package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

/**
 * Controller that displays a list of attendees for a given tag
 */
public class TagListController implements TagFragmentController, LoaderManager.LoaderCallbacks<Cursor>{

    private final Nav nav;
    private TagLinks tagLinks;
    private Tag tag;
    private final AttendeeAdapter adapter;
    private final LoaderManager loaderManager;
    private final Context context;

    /**
     * Create the tag list
     *
     * @param loaderManager the loader manager used for driving the query
     * @param tag the tag to show the list for
     * @param azimovFragment the calling fragment
     */
    public TagListController(LoaderManager loaderManager, Tag tag, AzimovFragment azimovFragment) {
        this.context = azimovFragment.getAppContext();
        this.nav = azimovFragment.getNav();
        this.adapter = new AttendeeAdapter(azimovFragment.getActivity());
        this.tagLinks = new TagLinks();

        this.tag = tag;
        this.loaderManager = loaderManager;
    }

    @Override
    public void attachToContainer(ViewGroup container) {
        // add padding
        int pad = Util.dipToPixels(10);
        // 10dp of padding on every side.
        container.setPadding(pad, pad, pad, pad);

        // inflate layout and add tag
        LayoutInflater l = LayoutInflater.from(context);
        // When inflating with attachToRoot true, the container itself is returned, so the lookup
        // below searches the whole container.
        View tagWrapper = l.inflate(R.layout.header_tag_list, container, true);

        // hide the tag click
        ViewGroup tagContainer = (ViewGroup) tagWrapper.findViewById(R.id.layout_tag_holder);
        TagView view = new TagView(tag, nav, null);
        // The tag is shown without click handling.
        view.setOnClickListener(null);
        tagContainer.addView(view);
    }

    @Override
    public void onResume() {
        // start loading the tag serials from the store
        loaderManager.restartLoader(1232, null, this);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Loading runs in two stages: 1232 reads the tag's attendee serials, then 122 loads those
     * attendees.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // load the data, and return
        switch (id) {
            case 1232:
                // this load gets all the serials (as a single string)
                return tagLinks.getAttendeesForTag(tag);
            case 122:
                // this load gets the data (after getting the serials)
                return Attendee.getLoaderForSerials(context, args.getString("extra_serials"));
        }
        // Unknown ids get an empty loader rather than null.
        return SqlCursorLoader.createEmpty(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // load finished, swap in the cursor
        switch (loader.getId()) {
            case 1232:
                buildSerialsAndReload(data);
                break;
            case 122:
                if (adapter != null) {
                    adapter.swapCursor(data);
                }
                break;
        }
    }

    /**
     * Build the serials and reload the data
     *
     * @param data the data containing all the serials to find attendees for
     */
    protected void buildSerialsAndReload(Cursor data) {
        // create a string builder to produce all the serials
        StringBuilder b = new StringBuilder();
        while (data.moveToNext()) {
            if (b.length() != 0) {
                b.append(",");
            }

            b.append(data.getString(0));
        }
        // the signed-in attendee also carries the tags saved on this device (as TagLinks.getTagsForAttendee
        // merges them), which the links table does not hold yet
        String self = String.valueOf(AttendeeApi.getInstance().getAttendeeId());
        for (Tag own : tagLinks.getTagsForAttendee(self)) {
            if (own.equals(tag) && own.isChecked()) {
                b.append(b.length() != 0 ? "," : "").append(self);
            }
        }
        Bundle args = new Bundle();
        args.putString("extra_serials", b.toString());
        // Starts the second stage with the joined serials.
        loaderManager.restartLoader(122, args, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the attendee cursor is held by the adapter, so only resetting loader 122 clears it.
        if (loader.getId() == 122 && adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchCreate(this, null);
    }
    @Override
    public void onRestore(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchCreate(this, savedInstanceState);
    }

    @Override
    public void setBottomBar(BottomBarView bottomBarView) {

    }
    @Override
    public void onRestart(){
        LifeCycleDispatcher.dispatchRefresh(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onSave(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchSaveState(this, savedInstanceState);
    }
    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchBack(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }
}
