/*
 * Holder for group header rows; bind shows the header title in tv_title. No click listener is set
 * here, so selecting a header does nothing.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.TextView;

import com.pritelor.multievent.view.EventHeaderViewModel;
import com.selbero.azimov.R;

public class MEGHeaderViewHolder extends MEGViewHolder {

    private final TextView titleView;

    MEGHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    void bind(EventHeaderViewModel viewModel) {
        titleView.setText(viewModel.getTitle());
    }
}
