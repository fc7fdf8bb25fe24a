/*
 * Holder for event rows with a small image. On bind it keeps the click wiring from its parent and
 * sets the title and subtitle. It then loads the event's thumbnail image into the thumbnail view,
 * with placeholder_generic as the placeholder.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

class ThumbnailItemViewHolder extends MEGEventViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView thumbnailView;

    ThumbnailItemViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView, listener);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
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
                ImageUtil.PopulateImageView.create(thumbnailView, viewModel.getThumbImage());
        // The placeholder is set before load() starts the image request.
        populateImageView.setPlaceholder(R.drawable.placeholder_generic);
        populateImageView.load();
    }
}
