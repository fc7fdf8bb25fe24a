/*
 * Shows one pid as a fixed-size tile with an optional icon, a styled title, a date subtitle and a
 * background image. Every style value comes from MultiEventConfiguration. The constructor only
 * stores its inputs, and buildView must be called before the tile shows anything. Tapping the tile
 * passes the stored pid to the OnPidSelectedListener.
 */
package com.selbero.azimov.multievent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MultiEventDateUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.ResizableImageView;

import java.util.Locale;

/**
 * The only constructor takes a pid and sizes rather than the standard Context and AttributeSet, so
 * this view cannot be declared in XML.
 */
@SuppressLint("ViewConstructor")
public class PidTileView extends FrameLayout {

    private MultiEventConfiguration configuration;
    private Pid pid;
    private OnPidSelectedListener listener;
    /**
     * The constructor takes height before width. Width is also sent as the width parameter of the
     * background image proxy request.
     */
    private int width, height;

    public PidTileView(Context context, Pid pid, int height, int width, OnPidSelectedListener listener) {
        super(context);
        this.pid = pid;
        this.configuration = new MultiEventConfiguration(context);
        this.height = height;
        this.width = width;
        this.listener = listener;
    }

    public void buildView(){
        // With attachToRoot true, inflate returns this FrameLayout itself, so the layout params
        // and padding set below apply to the tile.
        View view =
                LayoutInflater.from(getContext()).inflate(R.layout.view_pid_tile, this, true);
        
        int tilePadding = configuration.getTilePadding();

        int detailsPadding = configuration.getTileInnerPadding();

        // The icon is always square, with width and height both taken from the single tile icon
        // size.
        int iconHeight = configuration.getTileIconSize();
        int iconWidth = configuration.getTileIconSize();

        view.setLayoutParams(new LayoutParams(width, height));

        view.setPadding(tilePadding,tilePadding,tilePadding,tilePadding);

        ResizableImageView thumb = view.findViewById(R.id.pid_tile_thumb);
        if (configuration.isTileIconVisible()) {
            thumb.setVisibility(View.VISIBLE);
            thumb.getLayoutParams().height = iconHeight;
            thumb.getLayoutParams().width = iconWidth;
            // The app icon drawable stands as the placeholder while the thumbnail loads.
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
            builder.setDefaultRes(R.drawable.app_icon);
            Drawable phFront = builder.build();
            ImageUtil.PopulateImageView piv = ImageUtil.PopulateImageView.create(thumb, pid.getPictureThumb());
            piv.setPlaceholder(phFront);
            piv.load();
        } else {
            thumb.setVisibility(View.GONE);
        }

        TextView title = (AzimovTextView) view.findViewById(R.id.pid_tile_title);
        if (configuration.isTileTitleVisible()) {
            title.setTextColor(configuration.getTileTitleColor());
            title.setTextSize(configuration.getTileTitleFont());
            title.setGravity(configuration.getTileTitleAlignment());
            if (configuration.isTileTitleUppercase()) {
                // toUpperCase() without an argument uses the device's default locale.
                title.setText(pid.getTitle().toUpperCase());
            } else {
                title.setText(pid.getTitle());
            }
        } else {
            title.setVisibility(View.GONE);
        }
        // Line counts are applied even when the text view is hidden.
        title.setLines(configuration.getTileTitleLines());


        TextView subtitle = (AzimovTextView) view.findViewById(R.id.pid_tile_subtitle);
        if (configuration.isTileSubtitleVisible()) {
            subtitle.setTextColor(configuration.getTileSubtitleColor());
            subtitle.setTextSize(configuration.getTileSubtitleFont());
            subtitle.setGravity(configuration.getTileSubtitleAlignment());
            // The subtitle always shows the date range; city is not used on tiles.
            String dates = formatDates(pid.getTimeStart(), pid.getTimeStop());
            if (configuration.isTileSubtitleUppercase()) {
                subtitle.setText(dates.toUpperCase());
            } else {
                subtitle.setText(dates);
            }
        } else {
            subtitle.setVisibility(View.GONE);
        }
        subtitle.setLines(configuration.getTileSubtitleLines());

        String imageUrl = "";
        ResizableImageView background = view.findViewById(R.id.pid_tile_background);
        RelativeLayout detailsLayout = view.findViewById(R.id.pid_details_layout);
        detailsLayout.setPadding(detailsPadding, detailsPadding, detailsPadding, detailsPadding);
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
        builder.setDefaultRes(R.drawable.pid_tile_placeholder);
        Drawable placeHolder = builder.build();
        // When a background URL exists, it is URL-encoded and routed through the image proxy,
        // sized to the tile width.
        if (pid.getBackgroundImageUrl() != null) {
            // make a proxy url
            imageUrl = String.format(Locale.getDefault(), "https://util.tiles.example/proxy/image/?url=%s&width=%d", Uri.encode(pid.getBackgroundImageUrl()), width);
        }
        // An empty imageUrl means there was no background URL, so the pid's picture URL is loaded
        // instead.
        ImageUtil.PopulateImageView ipiv = ImageUtil.PopulateImageView.create(background, TextUtils.isEmpty(imageUrl) ? pid.getPictureUrl() : imageUrl);
        ipiv.setPlaceholder(placeHolder);

        // After a successful load, the height switches to WRAP_CONTENT so the tile follows the
        // image, while the width stays fixed. On failure the tile keeps its fixed height with the
        // placeholder.
        ipiv.setOnCompleteListener(success -> {
            if (success) {
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().width = width;
            }
        });
        ipiv.load();

        this.setOnClickListener(v -> {
            listener.onPidSelected(pid);
        });
    }

    /**
     * Splits both timestamps into month, day and year strings and passes them to formatDateRange.
     */
    private String formatDates(String dateStart, String dateEnd) {
        String startMonth = MultiEventDateUtil.getMonth(dateStart);
        String startDay = MultiEventDateUtil.getDay(dateStart);
        String startYear = MultiEventDateUtil.getYear(dateStart);
        String endMonth = MultiEventDateUtil.getMonth(dateEnd);
        String endDay = MultiEventDateUtil.getDay(dateEnd);
        String endYear = MultiEventDateUtil.getYear(dateEnd);

        return formatDateRange(startMonth, startDay, startYear, endMonth, endDay, endYear);
    }

    private String formatDateRange(String startMonth, String startDay, String startYear, String endMonth, String endDay, String endYear) {
        String out = "";
        // With day numbers turned off, only the start month and end year appear, as "M, Y". The
        // end month is dropped even when the range crosses months or years.
        if (Controller.getAppContext().getResources().getBoolean(R.bool.CONFIG_multi_event_picker_list_no_day_numbers)) {
            out = startMonth + ", " + endYear;
        } else if (startYear.equals(endYear)) {
            // Parts shared by both ends are collapsed step by step. For example, M 3 to M 3 in
            // year Y becomes "M 3 , Y".
            out = startMonth + " " + startDay + " \u2013 " + endMonth + " " + endDay + " , " + endYear;
            if (startMonth.equals(endMonth)) {
                out = startMonth + " " + startDay + " \u2013 " + endDay + " , " + endYear;
                if (startDay.equals(endDay)) {
                    out = startMonth + " " + startDay + " , " + endYear;
                }
            }
        } else {
            out = startMonth + " " + startDay + " , " + startYear + " \u2013 " + endMonth + " " + endDay + " , " + endYear;
        }

        return out;
    }
}
