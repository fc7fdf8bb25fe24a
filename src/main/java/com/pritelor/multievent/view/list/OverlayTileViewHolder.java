/*
 * Holder for event tiles with a full background image. On bind it keeps the click wiring from its
 * parent and sets the title and subtitle. It then loads the event's background image into
 * iv_tile_background, with meg_tile_placeholder as the placeholder.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

class OverlayTileViewHolder extends MEGEventViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView backgroundView;

    OverlayTileViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView, listener);
        backgroundView = itemView.findViewById(R.id.iv_tile_background);
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
    }

    @Override
    void bind(EventViewModel viewModel) {
        // Calling super keeps the click that reports this view model to the listener.
        super.bind(viewModel);
        titleView.setText(viewModel.getTitle());
        subtitleView.setText(viewModel.getSubtitle());

        ImageUtil.PopulateImageView populateImageView =
                ImageUtil.PopulateImageView.create(backgroundView, viewModel.getBackgroundImage());
        // The placeholder is set before load() starts the image request.
        populateImageView.setPlaceholder(R.drawable.meg_tile_placeholder);
        populateImageView.load();
    }
}
