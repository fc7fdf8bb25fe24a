/*
 * Holds the title TextView of a header row and sets its text for each BeaconStatusHeader bound.
 */
package com.pritelor.beacon.debug;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * View holder used to render a {@link BeaconStatusHeader}
 */
class BeaconStatusHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    BeaconStatusHeaderViewHolder(View v) {

        super(v);
        // tv_title is looked up once, when the holder is made. Rebinding a recycled row only sets
        // new text.
        title = (TextView) v.findViewById(R.id.tv_title);
    }

    public void setTitle(String title) {

        this.title.setText(title);
    }
}
