package com.pritelor.multievent.view.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the event picker lists.
 */
public abstract class MEGViewHolder extends RecyclerView.ViewHolder {

    MEGViewHolder(View itemView) {
        super(itemView);
    }
}
