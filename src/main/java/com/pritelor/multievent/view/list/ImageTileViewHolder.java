package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;

import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

/**
 * Tile row that shows the event's background image. The base holder binds the shared event fields
 * first, then the image is loaded into the tile background view with a placeholder.
 */
class ImageTileViewHolder extends MEGEventViewHolder {
    private final ImageView imageView;

    ImageTileViewHolder(View itemView, EventSelectedListener listener) {
        super(itemView, listener);

        imageView = (ImageView) itemView.findViewById(R.id.iv_tile_background);
    }

    @Override
    void bind(EventViewModel vm) {
        super.bind(vm);

        // A null background Uri, which DefaultEventViewModelFactory produces when the event has no
        // URL, is passed to ImageUtil unchanged.
        ImageUtil.PopulateImageView populateImageView =
                ImageUtil.PopulateImageView.create(imageView, vm.getBackgroundImage());
        populateImageView.setPlaceholder(R.drawable.meg_tile_placeholder);
        populateImageView.load();
    }
}
