/*
 * Shows a TILE match as a card with an image or placeholder color, a title, a subtitle, an
 * optional phrase, a favorite control, a color divider and, for events, time and venue. initView
 * runs once from the MatchView constructor to inflate the layout and apply the theme. bindActivity
 * refills the data on every bind, so a pooled tile shows new content when reused. Theme flags
 * decide which parts appear, and onMeasure derives the tile height from its width and a theme
 * ratio.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchTile;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

/**
 * View for a tile in the match screen
 */
public class MatchTileView extends MatchView {

    private ImageView image;
    private TextView titleView;
    private TextView subtitleView;
    private TextView phraseView;
    private FavoriteView favoriteView;
    private View colorDivider;
    private TextView timeView;
    private TextView venueView;
    // ratio of width to height
    private double tileRatio;

    public MatchTileView(Context context) {
        super(context);
    }

    private void loadImage() {
        // The same color serves as the loading placeholder and, when pictures are turned off, as
        // the whole image background.
        int tileColor = Theme.getColor(Controller.getAppContext(), R.color.match_tile_bg_placeholder);
        ColorDrawable placeHolder = new ColorDrawable(tileColor);

        if (Theme.getFlag("matches_tile_show_picture", true)) {
            // Prepare the image view
            ImageUtil.PopulateImageView piv = ImageUtil.PopulateImageView.create(image, match.getImageUrl());
            piv.setPlaceholder(placeHolder);

            piv.load();
        } else {
            // Display as a color
            Reflect.setBackground(image, placeHolder);
        }
    }

    private void applyTheme() {
        // Add a 4dp padding around the view
        final int margin = Util.dipToPixels(4);
        setPadding(margin, margin, margin, margin);

        // Set the phrase background and text color
        if (Theme.getFlag("matches_tile_show_phrase", true)) {
            phraseView.setBackgroundResource(R.color.match_tile_phrase_bg);
            phraseView.setTextColor(ContextCompat.getColor(getContext(), R.color.match_tile_phrase_text));
        } else {
            // When the phrase is hidden here, bindActivity skips setting its text under the same
            // flag.
            phraseView.setVisibility(GONE);
        }

        // Read the tile ratio
        tileRatio = parseRatio(Theme.getString("matches_tile_fixed_ratio"));
    }

    @Override
    protected void initView() {
        // Inflation and lookups have to finish before applyTheme, which writes to phraseView. This
        // runs from the superclass constructor, before any match is bound.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.match_tile, this, true);

        image = findViewById(R.id.iv_image);
        timeView = findViewById(R.id.txt_time);
        titleView = findViewById(R.id.txt_title);
        subtitleView = findViewById(R.id.txt_subtitle);
        venueView = findViewById(R.id.txt_venue);
        phraseView = findViewById(R.id.txt_phrase);
        favoriteView = findViewById(R.id.favorite);
        colorDivider = findViewById(R.id.view_color_divider);

        // Fetch and apply colors from theme
        applyTheme();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reads the match weight, so a match must be bound before the first measure. When the
        // weight isn't 1, the height is width divided by the ratio: 400 px wide with "4:3" gives
        // 400 / 1.333, which is 300 px. When the weight is 1, the height spec is built the same
        // way as the width spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                match.getWeight() == 1
                        ? MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec((int) (width / tileRatio), MeasureSpec.EXACTLY)
        );
    }

    @Override
    public MatchTile getMatch() {
        return (MatchTile) match;
    }

    /**
     * Only the form digits-colon-digits is parsed, so "16:9" gives about 1.78. Null, empty, "16/9"
     * and "1.5:1" all fall back to 1.
     */
    public double parseRatio(String ratio) {
        if (TextUtils.isEmpty(ratio) || !ratio.matches("\\d+:\\d+")) {
            return 1d;
        }

        String[] dim = ratio.split(":");

        return Double.parseDouble(dim[0]) / Double.parseDouble(dim[1]);
    }

    @Override
    protected void bindActivity(Activity activity) {
        loadImage();
        titleView.setText(match.getTitle());

        if (Theme.getFlag("matches_tile_show_phrase", true)) {
            phraseView.setText(getMatch().getTileKey());
        }

        // The divider takes the tile's own color, and it is set on every bind so reused tiles
        // don't keep an old color.
        colorDivider.setBackgroundColor(getMatch().getColor());

        DataObject dataObject = match.getDataObject();

        subtitleView.setText(dataObject.getSubtitle());

        if (Theme.getFlag("matches_tile_show_favorite", true)) {
            favoriteView.bind(dataObject, "", activity, false);
        }

        // Time and venue appear only for events on tiles whose weight isn't 1, such as weight 2.
        // Otherwise both are hidden here, which clears anything left visible from a previous bind.
        if (match.getWeight() == 1 || !(dataObject instanceof Event)) {
            timeView.setVisibility(GONE);
            venueView.setVisibility(GONE);
        } else {
            bindEventInfo((Event) dataObject);
        }
    }

    private void bindEventInfo(Event event) {
        if (Theme.getFlag("matches_tile_show_time", true)) {
            String dateString = Event.formatDatesWithDefaults(
                    event.getStartTime(),
                    event.getStopTime(),
                    event.getCustomTimeDisplay()
            );
            timeView.setText(dateString);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }

        // The venue is hidden first and shown again only when the serial isn't -1 and the name is
        // non-empty, so a reused tile never keeps a stale venue.
        if (Theme.getFlag("matches_tile_show_venue", false)) {
            venueView.setVisibility(GONE);
            long venueId = event.getVenueSerial();

            if (venueId != -1) {
                Venue venue = new Venue(venueId);
                String venueName = venue.name();
                if (Util.isNotEmpty(venueName)) {
                    venueView.setText(venueName);
                    venueView.setVisibility(VISIBLE);
                }
            }

        } else {
            venueView.setVisibility(GONE);
        }
    }
}
