/*
 * Binds a compound item's title, subtitle and picture into a card styled by a CompoundItemTheme.
 * The constructor looks up the views and applies the theme's colors, sizes and text styles once.
 * bind then sets only content, so reused holders keep their styling. Any view missing from the
 * layout is skipped in both steps.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.ResizableImageView;

/**
 * ViewHolder that provides common interfaces for binding compound item.
 */
public class DefaultCompoundItemViewHolder extends CompoundItemViewHolder {

    private final ResizableImageView picture;

    private final TextView subtitle;

    private final TextView title;

    public DefaultCompoundItemViewHolder(View itemView, CompoundItemTheme theme) {
        super(itemView);

        CardView cardView = itemView.findViewById(R.id.cv_compound_item);
        title = itemView.findViewById(R.id.tv_title);
        subtitle = itemView.findViewById(R.id.tv_subtitle);
        picture = itemView.findViewById(R.id.riv_picture);

        if (cardView != null) {
            cardView.setCardBackgroundColor(theme.getBackgroundColor());
            cardView.setRadius(theme.getCornerRadius());
        }

        if (title != null) {
            title.setTextColor(theme.getTitleColor());
            title.setTextSize(theme.getTitleTextSize());
            // Passing the current typeface keeps its family and applies only the theme's style.
            title.setTypeface(title.getTypeface(), theme.getTitleTextStyle());
        }

        if (subtitle != null) {
            subtitle.setTextColor(theme.getSubtitleColor());
            subtitle.setTextSize(theme.getSubtitleTextSize());
            subtitle.setTypeface(subtitle.getTypeface(), theme.getSubtitleTextStyle());
        }
    }

    @Override
    public void bind(CompoundItem compoundItem) {

        if (title != null) {
            title.setText(compoundItem.getTitle());
        }

        if (subtitle != null) {
            subtitle.setText(compoundItem.getSubtitle());
        }

        if (picture != null) {
            Uri imageUri = compoundItem.getImageUri();
            // A missing image URI becomes a null URL, which is still handed to the image loader.
            String imageUrl = imageUri != null ? imageUri.toString() : null;
            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(picture, imageUrl);
            // The placeholder is set from the item's count before load is called.
            populateImageView.setPlaceholder(compoundItem.getCount());
            populateImageView.load();
        }
    }
}
