package com.pritelor.library.feature.bot.view.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that provides common interfaces for binding compound item.
 */
public abstract class CompoundItemViewHolder extends RecyclerView.ViewHolder {

    public CompoundItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called for every non-null item the adapter binds, including on recycled holders.
     */
    public abstract void bind(CompoundItem compoundItem);
}
