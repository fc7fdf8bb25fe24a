/*
 * Shows the attendee's direct-message inbox as a list. A cursor loader fills the inbox adapter,
 * and an empty-view adapter placed after it appears only when the cursor has no rows. setupContent
 * builds both adapters, and onLoadFinished uses inboxAdapter without a null check, so setupContent
 * needs to run first. The list reloads on resume and on bus events for synced or read
 * conversations.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.fragments.analytics.DirectMessageInboxScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * Fragment for displaying the inbox
 *
 */
public class DirectMessageInbox_Fragment
    extends AzimovList_F
{

    // Cached values
    private DirectMessageInboxAdapter inboxAdapter;
    private EmptyViewAdapter emptyViewAdapter;

    /**
     * Restarting loader 0 discards any earlier result and queries again, so each call ends in a
     * fresh onLoadFinished.
     */
    private void reloadMessages()
    {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void setupContent()
    {
        // Make sure the attendee API is loaded
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        attendeeApi.load();

        // Create a merged adapter
        MergeAdapter adapter = new MergeAdapter();

        // Add the main adapters
        inboxAdapter = new DirectMessageInboxAdapter(this);
        adapter.addAdapter(inboxAdapter);

        // Create the empty view adapter
        emptyViewAdapter = new EmptyViewAdapter(SEMANTICS.attendeeDirectMessageEmpty());
        // Starts hidden so no empty message appears before the first load reports its row count.
        emptyViewAdapter.hide();

        // Add the empty view adapter after the inbox
        adapter.addAdapter(emptyViewAdapter);

        // Set the adapter
        setListAdapter(adapter);

        // Indicate the initial loading state
        setListShown(false);
    }

    /**
     * Tracks only when both a navigation object and a context exist; the activity is passed as a
     * weak reference.
     */
    protected void trackScreenView()
    {
        // Ensure we have a navigation object and a context
        if(null != getNav() && null != getContext())
        {
            ScreenViewUtil.trackScreenView(new DirectMessageInboxScreenView(getNav(), new WeakReference<>(getActivity())));
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onDirectMessageThreadRead(AttendeeMessagingApi.OnDirectMessageConversationRead event)
    {
        // Reload on read
        reloadMessages();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onNewDirectMessageReceived(AttendeeMessagingApi.OnNewDirectMessagesSynced event)
    {
        // Reload the loader
        reloadMessages();
    }

    @Override
    public void onResume()
    {
        // Every resume reloads from local data, while a sync with the server starts only when
        // online.
        super.onResume();

        // Reload
        reloadMessages();

        // Sync the message data when online
        if (NetworkUtil.isOnline())
        {
            AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
        }

        trackScreenView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return DirectMessages.createInboxLoader(getAppContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // The list is shown only after the cursor is swapped in and the empty view is updated,
        // which ends the loading state set in setupContent.
        inboxAdapter.swapCursor(data);
        updateEmptyView(data);
        setListShown(true);
    }

    private void updateEmptyView(Cursor cursor)
    {
        // A null cursor and a cursor with zero rows both show the empty view, for example
        // getCount() of 0 leads to show().
        if(cursor != null && cursor.getCount() > 0)
        {
            if(emptyViewAdapter != null) { emptyViewAdapter.hide(); }
        }
        else
        {
            if(emptyViewAdapter != null) { emptyViewAdapter.show(); }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Clears the adapter's cursor when the loader resets; the check skips this if the adapter
        // was never created.
        if(null != inboxAdapter)
        {
            inboxAdapter.swapCursor(null);
        }
    }
}
