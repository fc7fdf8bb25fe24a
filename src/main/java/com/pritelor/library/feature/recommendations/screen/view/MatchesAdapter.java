/*
 * Backs the list with one MatchRowView per MatchGroup. getView obtains a reused or new row, hands
 * it the group and the listeners, and populates it; populate first returns the row's old match
 * views to the pool. setGroups replaces the whole list and notifies observers, and item ids are
 * simply positions.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter manages a list of {@link MatchGroup}
 */
public class MatchesAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setGroups; setGroups keeps the given list by
     * reference.
     */
    private List<MatchGroup> groups = new ArrayList<>();
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private MatchView.OnRatingClickListener ratingClickListener;
    private final MatchRowFactory rowFactory;

    public MatchesAdapter(
            View.OnLongClickListener longClickListener,
            View.OnClickListener clickListener,
            MatchView.OnRatingClickListener ratingClickListener,
            MatchRowFactory rowFactory) {

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.ratingClickListener = ratingClickListener;
        this.rowFactory = rowFactory;
    }

    public void setGroups(List<MatchGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MatchRowView matchRow = rowFactory.obtainRow(parent.getContext(), convertView);

        matchRow.setGroup(groups.get(position));

        // The listeners have to be set before populate, which copies them onto each child match
        // view.
        matchRow.setItemLongClick(longClickListener);
        matchRow.setItemClick(clickListener);
        matchRow.setOnRatingClickListener(ratingClickListener);
        // Assigned on every call, so a recycled row always carries list layout params.
        matchRow.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));

        matchRow.populate();
        matchRow.setTag(matchRow.hashCode());

        return matchRow;
    }

    @Override
    public MatchGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't stay with a group across setGroups calls.
        return position;
    }
}
