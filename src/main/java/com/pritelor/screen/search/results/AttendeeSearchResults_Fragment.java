/*
 * Attendee tab of the search screen. Row clicks build an Attendee from the serial in the view tag,
 * refresh it and pass it to onResultSelected. The tab runs the attendee search loader under id
 * 400, feeds the finished cursor to the adapter and then tracks the search as "attendee".
 */
package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

public class AttendeeSearchResults_Fragment extends BaseSearchResultsFragment
{
    private AttendeeAdapter adapter;

    @Override
    protected void restartLoader(Bundle args)
    {
        // Id 400 is matched again in createSearchLoader, onLoadFinished and onLoaderReset, so
        // changing it means changing all four.
        getLoaderManager().restartLoader(400, args, this);
    }

    @Override
    protected RowAdapter createAdapter()
    {
        adapter = new AttendeeAdapter(getActivity(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rows carry the attendee serial as a Long tag; a row without one ignores the
                // click.
                final Long serial = (Long) v.getTag();
                if (serial != null)
                {
                    // create attendee
                    final Attendee attendee = new Attendee(serial);
                    ReplaceInfoUtil.refreshObject(attendee);

                    onResultSelected(attendee);
                }
            }
        });

        return adapter;
    }

    @Override
    public Drawable getEmptyImage()
    {
        return Theme.loadDrawable("search_empty_attendee_image", true);
    }

    @Override
    public String getEmptyTitle()
    {
        // The base class sets the empty view's title from getEmptySubtitle and its subtitle from
        // this method. So the attendee title text is shown as the title and the subtitle text as
        // the subtitle.
        return SEMANTICS.searchEmptyAttendeeSubtitle();
    }

    @Override
    public String getEmptySubtitle()
    {
        return SEMANTICS.searchEmptyAttendeeTitle();
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int queryId, String query)
    {
        if (TextUtils.isEmpty(query))
        {
            // prevent search on empty query
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (queryId == 400)
        {
            return Attendee.getSearchLoader(getContext(), query);
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (adapter != null)
        {
            final int id = loader.getId();
            if (id == 400)
            {
                adapter.changeCursor(null);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // A result that arrives after the fragment has left its activity, or a null cursor, is
        // neither shown nor tracked.
        if (!isAdded())
        {
            return;
        }
        if (cursor == null)
        {
            return;
        }

        // The search is tracked with the cursor's row count even when the id is not 400.
        final int id = loader.getId();
        if (id == 400)
        {
            adapter.setLoading(false);
            adapter.changeCursor(cursor);
        }

        // track search
        trackSearch("attendee", cursor.getCount());
    }
}
