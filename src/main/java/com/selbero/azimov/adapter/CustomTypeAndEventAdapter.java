/*
 * Shows a mixed list of favorite items in one ListView, with each item building its own row view.
 * View types separate date dividers, event items and meeting items, so the list hands each item a
 * recycled view of its own kind.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.pojo.DateDivider;
import com.selbero.azimov.pojo.EventFavoriteListItem;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;

import java.util.List;

public class CustomTypeAndEventAdapter extends ArrayAdapter<FavoriteListItem> {

    public CustomTypeAndEventAdapter(Context context, int layoutResourceId, List<FavoriteListItem> events) {
        super(context, layoutResourceId, events);
    }

    @Override
    public int getViewTypeCount() {
        // Twenty slots are declared, and getItemViewType uses only 0 to 3; the count must stay
        // above the highest type returned.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof DateDivider) {
            return 3;
        } else if (getItem(position) instanceof EventFavoriteListItem)  {
            return 1;
        } else if (getItem(position) instanceof MeetingFavoriteListItem)  {
            return 2;
        }

        // Items of any other FavoriteListItem class share type 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteListItem item = getItem(position);
        // The item gets convertView, possibly null, and must inflate or reuse it; parent is not
        // passed on.
        return item.bindView(convertView);
    }

}
