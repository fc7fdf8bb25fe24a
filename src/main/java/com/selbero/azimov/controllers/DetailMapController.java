package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SupportUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller for the details screen
 */
public class DetailMapController implements MapController, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * List of venues to load
     */
    private List<Venue> venues = new ArrayList<>();

    /**
     * The position to show the map at (and the last known)
     */
    private LatLng position = new LatLng(0, 0);

    /*
     * The zoom level
     */
    private float zoom = -1;

    /*
     * The venue to center on
     */
    private Venue venue;

    /**
     * Application Context
     */
    private final Context context;

    /**
     * The listener
     */
    private OnMapDataReadyListener listener;

    /**
     * Constructor for a venue map
     *
     * @param venue   The venue to center on
     * @param listener The listener
     */
    public DetailMapController(Venue venue, OnMapDataReadyListener listener) {

        context = Controller.getAppContext();

        // Only a venue with a serial is kept. Without one, venue stays null, venues stays empty,
        // and setActivity and setMap do nothing.
        if (venue != null && venue.hasSerial()) {

            // the center venue
            this.venue = venue;

            // singular venue
            venues.add(venue);
        }

        this.listener = listener;
    }

    /**
     * Add the markers to the map
     */
    private void addMarkers() {

        // Venues without a name or coordinates are skipped. Markers with icons are added later as
        // bitmaps load, so order is not preserved.
        for (Venue venue : venues) {

            // make sure it has a name
            if (TextUtils.isEmpty(venue.name())) {
                continue;
            }

            // get the asset label
            String label = getVenueLabel(venue);

            // ignore venues missing geo data
            if (venue.getLatLng() == null) {

                continue;
            }

            if (!TextUtils.isEmpty(label)) {
                loadMarkerIcon(label, venue);
            } else {
                addMarker(venue, null);
            }

        }
    }

    /**
     * Get the regional map key
     */
    private String getRegionKey() {
        // Requires venue to be non-null. Both callers return early otherwise.
        return MapRegion.getTilesUrlForVenue(venue.getSerial());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getZoom() {
        // Stays -1 until the region row has been loaded.
        return zoom;
    }

    /**
     * Load venue location
     *
     * @param cursor
     */
    private void loadVenueLocation(Cursor cursor) {

        // use the venue as the default
        position = venue.getLatLng();

        // The venue's own coordinates win, and columns 3 and 4 are used only when it has none.
        // Zoom is set only if a region row exists: region zoom 15.0 with an offset of 1.5 gives
        // 16.5. With an empty cursor, position may be left null.
        if (cursor.moveToFirst()) {

            if (position == null) {

                double lat = cursor.getDouble(3); // latitude
                double lng = cursor.getDouble(4); // longitude

                position = new LatLng(lat, lng);
            }

            // zoom
            zoom = cursor.getFloat(5) + CONFIG.mapZoomOffset();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LatLng getCenter() {
        return position;
    }

    @Override
    public void setActivity(Activity activity) {

        // Loaders start only with a venue, so venues holds it at index 0 when the sub-venue loader
        // is created.
        if (venue != null) {
            // get the loader
            LoaderManager lm = SupportUtil.getLoaderManager(activity);
            lm.restartLoader(1235233, null, this);
            lm.restartLoader(1235234, null, this);
        }
    }

    /**
     * Sets the map to a GoogleMap object and adds the region tile overlay once it has been downloaded.
     */
    @Override
    public void setMap(final GoogleMap map) {

        // we need a place to go
        if (venue == null) {
            return;
        }

        // get the url
        String url = getRegionKey();

        // A null result adds no overlay, and success and hasInternet are not consulted. The
        // overlay is added on the main thread because the callback thread is not fixed here.
        OnStringListener l = new OnStringListener() {

            @Override
            public void onStringResult(boolean success, String result, boolean hasInternet) {

                if (result != null) {
                    Util.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            MapOverlaysUtils.addFileTileOverlay(map, result);
                        }
                    });
                }
            }
        };

        MapTileDownloader.download(context, url, l);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = null;

        // Ids must match those in setActivity and onLoadFinished. An unknown id returns null.
        switch (id) {
            case 1235233:
                SqlQuery query = new SqlQuery();
                query.appendSql(MapRegion.buildVenueMapRegionsSql(venue.getSerial()));

                loader = new SqlCursorLoader(Controller.getInstance(), query);
                break;
            case 1235234:

                /*
                 * Load the sub-venues for the venue
                 */

                loader = venues.get(0).subvenuesCursorLoader(Controller.getAppContext());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case 1235233:

                loadVenueLocation(cursor);

                // Called after center and zoom are set, so getCenter and getZoom already reflect
                // the region.
                listener.onMapDataReady();

                break;
            case 1235234:
                loadVenues(cursor);
                break;
        }

    }

    /**
     * Load the venue cursor
     *
     * @param cursor The cursor of venues
     */
    private void loadVenues(Cursor cursor) {

        // Starts from before the first row and reads column 0 as the serial. Sub-venues are
        // appended after the center venue already in the list.
        while (cursor.moveToNext()) {
            Venue venue = new Venue(cursor.getLong(0));
            venues.add(venue);
        }

        // use the center venue if none are given
        if (venues.isEmpty()) {
            venues.add(venue);
        }

        // add markers
        addMarkers();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Add a marker
     *
     * @param venue
     * @param icon
     */
    private void addMarker(Venue venue, Bitmap icon) {

        // marker options
        MarkerOptions opts = new MarkerOptions();

        // set the position
        opts.position(venue.getLatLng());

        opts.title(venue.name());

        opts.snippet(markerTitle(venue.getSerial()));

        // set the icon if not null
        if (icon != null) {
            opts.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } else {
            opts.icon(BitmapDescriptorFactory.defaultMarker());
        }

        // Markers are handed to the listener keyed by venue serial.
        listener.addMarker(opts, venue.getSerial());
    }

    /**
     * Get the icon title
     *
     * @param id The database id
     * @return The icon title
     */
    private String markerTitle(long id) {
        // For serial 42 this gives "VENUE – 42 –  ", with en dashes and two trailing spaces.
        return Map_F.MarkerObject.TYPE.VENUE.name() + " – " + id + " –  ";
    }

    /**
     * Load the marker icon
     *
     * @param imagePath The icon image path
     */
    private void loadMarkerIcon(String imagePath, final Venue venue) {

        ImageUtil.MapMarkerCallback callback = new ImageUtil.MapMarkerCallback() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {

                // A null bitmap adds no marker for this venue.
                if (bitmap != null) {

                    // on the main thread
                    Util.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            addMarker(venue, bitmap);
                        }
                    });
                }
            }
        };

        ImageUtil.loadMapMarker(imagePath, callback);
    }

    /**
     * Get the label for the given venue
     *
     * @param venue The venue
     * @return The venue label
     */
    private String getVenueLabel(Venue venue) {

        // Falls back to the category's pin picture. If both are empty, addMarkers uses the default
        // marker.
        String label = venue.getPinPictureUrl();

        // check if none set
        if (TextUtils.isEmpty(label)) {

            VenueCategory category = new VenueCategory(venue.getCategoryRef());
            label = category.getPinPictureUrl();
        }

        return label;
    }
}
