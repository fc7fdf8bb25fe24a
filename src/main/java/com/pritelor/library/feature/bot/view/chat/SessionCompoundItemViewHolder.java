/*
 * Extends the default compound holder with date, time and location views. The constructor styles
 * all three with the theme's subtitle color, size and style. bind sets them after the base title,
 * subtitle and picture. Any of the three views missing from the layout is skipped.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.TextView;

import com.pritelor.library.feature.bot.R;

/**
 * ViewHolder that provides common interfaces for binding compound item.
 */
public class SessionCompoundItemViewHolder extends DefaultCompoundItemViewHolder {

    private final TextView dateView;
    private final TextView timeView;
    private final TextView locationView;

    public SessionCompoundItemViewHolder(View itemView, CompoundItemTheme theme) {
        super(itemView, theme);

        // These ids belong to the session layout that the adapter inflates for view type 1.
        dateView = itemView.findViewById(R.id.tv_date);
        timeView = itemView.findViewById(R.id.tv_time);
        locationView = itemView.findViewById(R.id.tv_location);

        if (timeView != null) {
            timeView.setTextColor(theme.getSubtitleColor());
            timeView.setTextSize(theme.getSubtitleTextSize());
            timeView.setTypeface(timeView.getTypeface(), theme.getSubtitleTextStyle());
        }

        if (dateView != null) {
            dateView.setTextColor(theme.getSubtitleColor());
            dateView.setTextSize(theme.getSubtitleTextSize());
            dateView.setTypeface(dateView.getTypeface(), theme.getSubtitleTextStyle());
        }

        if (locationView != null) {
            locationView.setTextColor(theme.getSubtitleColor());
            locationView.setTextSize(theme.getSubtitleTextSize());
            locationView.setTypeface(locationView.getTypeface(), theme.getSubtitleTextStyle());
        }
    }

    @Override
    public void bind(CompoundItem compoundItem) {

        super.bind(compoundItem);

        // For an item that is not a SessionCompoundItem, only the base fields are bound and the
        // three extra views keep their previous text.
        if (compoundItem instanceof SessionCompoundItem) {

            if (dateView != null) {
                dateView.setText(((SessionCompoundItem) compoundItem).getDate());
            }

            if (timeView != null) {
                timeView.setText(((SessionCompoundItem) compoundItem).getTime());
            }

            if (locationView != null) {
                locationView.setText(((SessionCompoundItem) compoundItem).getLocation());
            }
        }
    }
}
