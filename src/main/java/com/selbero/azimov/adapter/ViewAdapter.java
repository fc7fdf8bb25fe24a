/*
 * Lists prebuilt Views supplied by callers instead of rows inflated from a cursor: the count is
 * the number of stored views, and each position returns its own view. hideAll makes the count zero
 * without removing any view.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewAdapter extends RowAdapter{
    private ArrayList<View> views = new ArrayList<View>();
    private boolean detached=false;

   public ViewAdapter(Context context) {
        super(context, null, null);

    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return 0;
    }

    public void addView(View view, boolean notify) {
        if(view==null) {
            return;
        }
        views.add(view);
        // Pass false to add several views and then notify once afterwards.
        if(notify) {
            notifyDataSetChanged();
        }
    }
    public void appendView(View view) {
        addView(view, true);
    }

    public void bindView(View view, Context context, Cursor cursor)  {
        super.bindView(view, context, cursor);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount () {
        // Set by hideAll; that method does not notify, so the list shows empty only after its next
        // refresh.
        if(detached) {
            return 0;
        }
        return views.size();
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = views.get(position);
        return v;
    }

    public void hideAll() {
        detached=true;
    }
}
