/*
 * Base holder for clickable event rows. bind only sets a click that reports the bound view model
 * to the listener; subclasses call super.bind and then fill their own views.
 */
package com.pritelor.multievent.view.list;

import android.view.View;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;

class MEGEventViewHolder extends MEGViewHolder {

    private final EventSelectedListener listener;

    MEGEventViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView);
        this.listener = listener;
    }

    void bind(EventViewModel viewModel) {
        itemView.setOnClickListener(v -> listener.onEventSelected(viewModel));
    }
}
