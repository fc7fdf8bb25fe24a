/*
 * Holds the header's loading progress bar, looked up by an id from the com.selbero.azimov
 * resources rather than from this feature's own.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

/**
 * ViewHolder that represents header showing loading progress.
 */
public class HeaderMessageViewHolder extends RecyclerView.ViewHolder {

    final ProgressBar progressBar;

    public HeaderMessageViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.pb_loading);
    }
}
