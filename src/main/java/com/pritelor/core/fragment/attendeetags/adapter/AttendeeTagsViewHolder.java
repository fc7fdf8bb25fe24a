/*
 * Holds one tag row: it finds the name text view once at construction, then on each bind shows the
 * model's name and sends clicks to the view's onTagClicked with that model's id.
 */
package com.pritelor.core.fragment.attendeetags.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.attendeetags.AttendeeTagsView;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

public class AttendeeTagsViewHolder extends RecyclerView.ViewHolder {

    private AzimovTextView nameView;

    public AttendeeTagsViewHolder(final View v) {
        super(v);
        nameView = (AzimovTextView) v.findViewById(R.id.txt_tag_name);
    }

    public void bind(final AttendeeTagsViewModel viewModel, final AttendeeTagsView listener) {
        nameView.setText(viewModel.getName());
        // The click listener is replaced on every bind, so a recycled row reports the id of the
        // model it currently shows.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onTagClicked(viewModel.getId());
            }
        });
    }
}
