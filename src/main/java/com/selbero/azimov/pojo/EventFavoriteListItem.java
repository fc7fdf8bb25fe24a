/*
 * Wraps one row of an event cursor as a favorites list item and draws it through a weakly held
 * EventAdapter. The constructor copies the row, so the item can render later from its own data.
 * The row's start time becomes the item's date.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;

import java.lang.ref.WeakReference;
import java.util.Date;

public class EventFavoriteListItem implements FavoriteListItem {

    private final WeakReference<EventAdapter> adapterRef;
    private Context context;
    private Cursor cursor;
    private final Event event;
    private Date timeStart;

    /**
     * The cursor must already sit on a row that has time_start and _id columns. Both values are
     * read straight from it.
     */
    public EventFavoriteListItem(Cursor cursor, EventAdapter adapter) {
        context = Controller.getAppContext();
        adapterRef = new WeakReference<>(adapter);
        timeStart = SqliteDB.getDate(cursor, cursor.getColumnIndex("time_start"));

        // Every column is copied as a string into a one-row MatrixCursor, so moving or closing the
        // source cursor later does not change this item.
        MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
        final Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values[i] = cursor.getString(i);
        }
        matrixCursor.addRow(values);
        matrixCursor.moveToFirst();
        this.cursor = matrixCursor;

        event = new Event(cursor.getInt(cursor.getColumnIndex("_id")));
    }

    @Override
    public View bindView(View view) {
        final EventAdapter adapter = adapterRef.get();

        // Once the adapter has been garbage collected, an empty placeholder view is returned.
        if (adapter == null) {
            return new View(Controller.getAppContext());
        }

        // A passed view is reused only if it carries the view holder tag. Otherwise the adapter
        // inflates a new one.
        if (view == null || view.getTag(R.id.tag_view_holder_id) == null) {
            view = adapter.newView(context, cursor, null);
        }

        // A one-column copy is not bound, and the view keeps its freshly created or recycled
        // content.
        if (cursor.getColumnCount() > 1) {
            adapter.bindView(view, context, cursor);
        }

        // Clicking the content area refreshes the event whose id was captured in the constructor.
        view.findViewById(R.id.content_layout).setOnClickListener(clickedView -> ReplaceInfoUtil.refreshObject(event));

        return view;
    }

    @Override
    public Date getDate() {
        return timeStart;
    }
}
