/*
 * Feeds attendee tag view models into a RecyclerView. setViewModels copies the supplied
 * collection, and getItemCount and onBindViewHolder read from that copy. Each row is inflated from
 * row_attendee_tag and bound to its model together with the AttendeeTagsView, which receives the
 * tag clicks.
 */
package com.pritelor.core.fragment.attendeetags.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.attendeetags.AttendeeTagsView;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsViewModel;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used by the attendee tags fragment
 */
public class AttendeeTagsAdapter extends RecyclerView.Adapter<AttendeeTagsViewHolder> {
    private final AttendeeTagsView view;

    /**
     * Starts as an empty list so the adapter reports zero items until setViewModels is first
     * called.
     */
    private List<AttendeeTagsViewModel> viewModels = Collections.emptyList();

    public AttendeeTagsAdapter(final AttendeeTagsView view) {
        this.view = view;
    }

    @Override
    public void onBindViewHolder(final AttendeeTagsViewHolder holder, final int position) {
        holder.bind(viewModels.get(position), view);
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setViewModels(final Collection<AttendeeTagsViewModel> viewModels) {
        // Copies into a new list so later changes to the caller's collection do not alter what the
        // adapter holds.
        this.viewModels = new ArrayList<>(viewModels);
    }

    @Override
    public AttendeeTagsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendee_tag, parent, false);
        return new AttendeeTagsViewHolder(v);
    }
}
