/*
 * Supplies the contents of Google Maps info windows for venue and user-pin markers, decoding the
 * marker snippet into a type and an id. One inflated view is refilled and returned for every
 * marker. Venue windows load the venue image, and when it is not yet cached the marker's window is
 * shown again once the load finishes. The subtitle shows the venue's event count, or its address
 * when there are no events.
 */
package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Inflated once and reused for every marker, so each field must be set again or hidden on each
     * fill.
     */
    private final View infoView;
    private boolean firstLoad = true;

    public CustomInfoWindowAdapter(ViewGroup root) {
        infoView = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.marker_info_window, root, false);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the map then asks getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        fillInfoWindow(marker, infoView);
        return infoView;
    }

    private void fillInfoWindow(final Marker marker, View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.marker_info_window_image);
        TextView title = (TextView) view.findViewById(R.id.marker_info_window_title);
        TextView subtitle = (TextView) view.findViewById(R.id.marker_info_window_subtitle);

        MarkerObject markerObject = parseMarker(marker);
        // A snippet that does not decode leaves the shared view with whatever the previous marker
        // filled in.
        if(markerObject != null){
            if(markerObject.type == MarkerObject.TYPE.VENUE){
                Venue venue = new Venue(markerObject.id);

                String imageUrl = venue.getPictureBigUrl();
                if (!TextUtils.isEmpty(imageUrl) ) {
                    // The map draws the info window as a snapshot, so an image that arrives later
                    // is not seen until showInfoWindow renders it again.
                    if (!FileCache.getInstance().isCached(imageUrl)) {
                        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(icon, imageUrl);
                        populateImageView.setPlaceholder(ViewUtil.createPlaceholder(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE));
                        populateImageView.setOnFinishListener(new OnFinishListener() {
                            @Override
                            public void onFinish(Boolean result) {
                                // firstLoad is set again whenever a cached image is shown, so each
                                // uncached load triggers this re-show once.
                                if (firstLoad) {
                                    // if was not able to fill data on first load, force refresh the marker
                                    firstLoad = false;
                                    marker.showInfoWindow();
                                }
                            }
                        });
                        populateImageView.load();
                    } else {
                        // Re-arms the refresh, so the next uncached image for any marker again
                        // triggers one re-show.
                        firstLoad = true;
                        ImageUtil.PopulateImageView.create(icon, imageUrl).load();
                    }
                } else {
                    icon.setImageDrawable(ViewUtil.createPlaceholder(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE));
                }

                title.setText(marker.getTitle());
                // A positive count uses the x_events plural, for example 3 gives the quantity text
                // for three events; otherwise the venue subtitle is tried, and then the line is
                // hidden.
                int eventCount = venue.countEvents(true);
                if(eventCount > 0){
                    String eventsCountText = Controller.getAppContext().getResources().getQuantityString(R.plurals.x_events, eventCount, eventCount);
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(eventsCountText);
                }else{
                    String addr = venue.getSubtitle();
                    if(!TextUtils.isEmpty(addr)) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(addr);
                    }else{
                        subtitle.setVisibility(View.GONE);
                    }
                }
            }else if(markerObject.type == MarkerObject.TYPE.USER_PIN){
                icon.setImageDrawable(ContextCompat.getDrawable(Controller.getAppContext(), R.drawable.app_icon));
                title.setText(marker.getTitle());
                subtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parse string snippet into markerObject
     */
    protected MarkerObject parseMarker(Marker marker) {
        // The limit of 3 keeps hyphens inside the third part. For example, VENUE-42-Main-Hall
        // splits into VENUE, 42 and Main-Hall.
        String[] markerSnippetParts = marker.getSnippet().split("-", 3);
        if(markerSnippetParts.length == 3){
            return new MarkerObject(markerSnippetParts[0], markerSnippetParts[1], markerSnippetParts[2]);
        }
        return null;
    }

    public static class MarkerObject{
        public enum TYPE{
            VENUE,
            USER_PIN
        }
        public TYPE type;
        public long id;

        /**
         * A type string matching neither enum name leaves type null.
         */
        MarkerObject(String type, String id) {
            if(type.equals(TYPE.VENUE.name())) {
                this.type = TYPE.VENUE;
            } else if (type.equals(TYPE.USER_PIN.name())) {
                this.type = TYPE.USER_PIN;
            }

            try {
                // The id is parsed as an int, so a non-numeric id or one outside int range becomes
                // 0.
                this.id = Integer.parseInt(id);
            } catch(NumberFormatException e) {
                this.id = 0;
            }
        }

        /**
         * The title part is accepted and not stored.
         */
        MarkerObject(String type, String id, String title) {
            this(type, id);
        }
    }
}
