/*
 * Holds the title, subtitle and status checkbox of one status row. It shows a passed or failed
 * check by colouring the subtitle and ticking the box.
 */
package com.pritelor.beacon.debug;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * VH used to render {@link BeaconStatusItem}
 */
class BeaconStatusItemViewHolder extends RecyclerView.ViewHolder {

    private final int blackColor;
    private final int redColor;

    private final TextView title;
    private final TextView subtitle;
    private final CheckBox statusCheckBox;

    BeaconStatusItemViewHolder(View v) {

        super(v);

        title = (TextView) v.findViewById(R.id.tv_title);
        subtitle = (TextView) v.findViewById(R.id.tv_subtitle);
        statusCheckBox = (CheckBox) v.findViewById(R.id.cb_status);

        // Both colours are read from resources once per holder, so setChecked does no resource
        // lookup while rows are bound.
        blackColor = v.getContext().getResources().getColor(R.color.black);
        redColor = v.getContext().getResources().getColor(R.color.red);
    }

    public void setSubtitle(String subtitle) {

        this.subtitle.setText(subtitle);
    }

    public void setTitle(String title) {

        this.title.setText(title);
    }

    public void setChecked(boolean checked) {

        // A passed check shows the subtitle in black and a failed one in red. The checkbox always
        // shows the same boolean, so colour and tick always agree.
        if (checked) {
            subtitle.setTextColor(blackColor);
        } else {
            subtitle.setTextColor(redColor);
        }

        statusCheckBox.setChecked(checked);
    }
}
