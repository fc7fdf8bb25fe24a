/*
 * Shows venues as pins on a Google Map hosted in a child fragment, and keeps the pins in step with
 * a list of venue ids. onResume calls initMap, which adds the map fragment; its attach callback
 * fetches the GoogleMap, and onMapReady then wires the listeners and the info window adapter.
 * Subclasses pass a cursor to processVenueCursor, which reads ids on the disk thread and hands
 * them to syncVenues. syncVenues adds pins through addVenueMarker, addMarker, postMarker and
 * insertMarker, then removes pins whose ids are gone. The markers index, keyed by venue serial, is
 * the shared state, and the code changes it inside main-thread posts. Each marker's snippet holds
 * a TYPE-ID-LABEL string, which parseMarkerObject reads back when an info window is drawn or
 * clicked.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.map.MapRegion;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.map.AzimovSupportMapFragment;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getMapKey, which suffixes the saved zoom and position preference keys, along
 * with showRegion and onZoomChanged, which is called when the camera settles inside the allowed
 * zoom range.
 */
public abstract class Map_F extends AzimovDialog_F implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerDragListener,
        GoogleMap.OnInfoWindowClickListener, AzimovSupportMapFragment.OnMapFragmentAttachedListener {

    /**
     * Maps a venue serial to its live Marker, which lets insertMarker skip ids already shown and
     * lets syncVenues find pins to remove.
     */
    private LongSparseArray<Marker> markers = new LongSparseArray<>();
    protected GoogleMap map;
    // used to prevent refresh when zoom doesn't change but pan does
    private int lastZoom = -1;
    /**
     * -1 means no pending marker; otherwise clearPendingMarker opens this id's info window after
     * the next sync.
     */
    private long pendingMarkerId = -1;

    public static class MarkerObject {
        public static enum TYPE {
            VENUE, USER_PIN
        }

        /**
         * The type is matched against the enum names, and an unmatched string leaves type null,
         * which the callers' VENUE and USER_PIN checks then skip. A non-numeric id leaves venueId
         * at 0; "VENUE", "42" gives VENUE with id 42.
         */
        MarkerObject(String type, String id) {
            if (type.equals(TYPE.VENUE.name()))
                this.type = TYPE.VENUE;
            else if (type.equals(TYPE.USER_PIN.name()))
                this.type = TYPE.USER_PIN;
            int parsed = 0;
            try {
                parsed = Integer.parseInt(id);
            } catch (NumberFormatException nfe) {
                // ignore;
            }
            venueId = parsed;
        }

        MarkerObject(String type, String id, String label) {
            this(type, id);
            this.label = label;
        }

        String label;
        long venueId;
        TYPE type;
    }

    /**
     * One inflated view is reused for every marker. getInfoWindow returns null, so the map keeps
     * its default frame and takes only the contents from getInfoContents.
     */
    private class CustomInfoWindowAdapter implements
            GoogleMap.InfoWindowAdapter {
        private final View infoView;

        CustomInfoWindowAdapter() {
            infoView = getActivity().getLayoutInflater().inflate(
                    R.layout.marker_info_window, null, false);
        }

        /**
         * The map draws info contents once, as a still image, so an image that finishes
         * downloading later would not appear. The first finished download reshows the window once
         * and then clears this flag.
         */
        private boolean refreshPending = true;

        private void populateInfo(final Marker marker, View info) {
            ImageView imageView = (ImageView) info.findViewById(R.id.marker_info_window_image);
            TextView title = (TextView) info.findViewById(R.id.marker_info_window_title);
            TextView description = (TextView) info
                    .findViewById(R.id.marker_info_window_subtitle);

            MarkerObject markerObject = parseMarkerObject(marker);
            if (markerObject != null) {
                if (markerObject.type == MarkerObject.TYPE.VENUE) {
                    Venue venue = new Venue(markerObject.venueId);
                    String url = venue.getPictureUrl();
                    // A cached picture loads straight away without a placeholder or a reshow
                    // listener; an empty url gets the venue placeholder.
                    if (!TextUtils.isEmpty(url))
                        if (!FileCache.getInstance().isCached(url)) {
                            ImageUtil.PopulateImageView pop = ImageUtil.PopulateImageView.create(imageView, url);
                            pop.setPlaceholder(ViewUtil.createPlaceholder(getContext(),
                                    ViewUtil.PLACEHOLDER_TYPE.VENUE));
                            pop.setOnFinishListener(result -> {
                                if (refreshPending) {
                                    refreshPending = false;
                                    marker.showInfoWindow();
                                }
                            });
                            pop.load();
                        } else
                            ImageUtil.PopulateImageView.create(imageView,
                                    url).load();
                    else
                        imageView.setImageDrawable(ViewUtil.createPlaceholder(getContext(),
                                ViewUtil.PLACEHOLDER_TYPE.VENUE));

                    title.setText(marker.getTitle());
                    // A count of upcoming events takes priority over the subtitle; with neither,
                    // the second line is hidden.
                    int eventCount = venue.countEvents(true);
                    if (eventCount > 0) {
                        String eventStr = getResources().getQuantityString(
                                R.plurals.x_events, eventCount, eventCount);
                        description.setVisibility(View.VISIBLE);
                        description.setText(eventStr);
                    } else {
                        String publicNotes = venue.getSubtitle();
                        if (!TextUtils.isEmpty(publicNotes)) {
                            description.setVisibility(View.VISIBLE);
                            description.setText(publicNotes);
                        } else
                            description.setVisibility(View.GONE);
                    }
                } else if (markerObject.type == MarkerObject.TYPE.USER_PIN) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(Controller
                            .getAppContext(), R.drawable.app_icon));
                    title.setText(marker.getTitle());
                    description.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            populateInfo(marker, infoView);
            return infoView;
        }

        @SuppressWarnings("unused")
        @Override
        public View getInfoWindow(Marker marker) {
            // use custom ones
            return null;
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * Without bounding-box mode, the old entry is removed before postMarker runs, so insertMarker,
     * which skips ids it already has, adds the new title and icon. With bounding-box mode, an
     * existing pin is kept as it is.
     */
    private void addMarker(LatLng position, String title, long id,
            Bitmap bitmap) {
        if (!CONFIG.mapEnableBoundingBox()) {
            removeMarker(id);
        }
        postMarker(position, title, id, bitmap);
    }

    /**
     * Called after a sync has removed stale pins, so the pending id's window opens only if its pin
     * survived; the id is reset either way.
     */
    private void clearPendingMarker() {
        if (pendingMarkerId != -1) {
            Marker marker = markers.get(pendingMarkerId);
            if (marker != null) {
                Util.runOnMainThread(marker::showInfoWindow);
            }
            pendingMarkerId = -1;
        }
    }

    /**
     * Runs only while there is no map and Play Services are available. It adds the map fragment if
     * the container lacks one; if Google Maps is not installed, it shows a dialog instead, and
     * both of that dialog's buttons can finish the activity.
     */
    private void ensureMapFragment() {
        if (map == null && Util.isPlayServicesAvailable(getActivity())) {
            if (Util.isGoogleMapsInstalled(getActivity())) {
                Fragment f = getChildFragmentManager()
                        .findFragmentById(R.id.mapfragment_layout);
                if (f == null || !(f instanceof AzimovSupportMapFragment)) {
                    AzimovSupportMapFragment mapF = new AzimovSupportMapFragment();
                    mapF.setListener(this);
                    this.getChildFragmentManager().beginTransaction()
                            .add(R.id.mapfragment_layout, mapF).commit();
                }

            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage("This app won't run without Google Maps, "
                        + "which is missing from your device.");

                dialog.setPositiveButton("Get Google Maps",
                        (dialogInterface, i) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.apps.maps"));
                            // The check keeps startActivity from throwing when no installed app
                            // handles the store link; in that case a toast is shown and the
                            // activity stays open.
                            if (intent.resolveActivity(getActivity()
                                    .getPackageManager()) != null) {
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                AlertUtil.newToastBuilder()
                                        .setText(R.string.playstore_unavailable)
                                        .show();
                            }
                        });
                dialog.setNegativeButton(R.string.cancel,
                        (dialogInterface, i) -> getActivity().finish());
                dialog.create().show();
            }
        }
    }

    /**
     * Called by the child map fragment once attached; the map is stored and configured only when
     * getMapAsync delivers a non-null instance.
     */
    @Override
    public void onMapFragmentAttached() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.mapfragment_layout);

        if (f instanceof AzimovSupportMapFragment) {
            // then attach to the map
            ((AzimovSupportMapFragment) f).getMapAsync(googleMap -> {
                        Map_F.this.map = googleMap;
                        if (Map_F.this.map != null)
                            Map_F.this.onMapReady();
                    }
            );

        }
    }

    /**
     * A snippet split on "-" must yield exactly three parts. A label containing "-" yields more
     * parts, so the method returns null and the marker is treated as having no object.
     */
    protected MarkerObject parseMarkerObject(Marker marker) {
        String markerId = marker.getSnippet();
        // TYPE-ID-LABEL
        String[] parts = markerId.split("-");
        if (parts.length == 3)
            return new MarkerObject(parts[0], parts[1], parts[2]);
        return null;
    }

    /**
     * Example: with pins {1, 2} and ids [2, 3], venue 3 is added on the disk thread, and the
     * main-thread pass then removes pin 1. Venues without a serial are skipped. The progress shown
     * by saveProgressId is hidden when the disk task ends.
     */
    protected void syncVenues(final List<Long> venueIds) {
        if (venueIds == null)
            return;
        saveProgressId();
        ThreadManager.diskManager().execute(() -> {
            // now, async add new venues
            for (Long venueId : venueIds) {
                if (venueId == null)
                    continue;
                Venue venue = new Venue(venueId);
                if (venue.hasSerial())
                    addVenueMarker(venue);
            }

            // get venues to delete, on the main thread where markers are changed
            Util.runOnMainThread(() -> {
                ArrayList<Long> toRemove = new ArrayList<>();
                for (int i = 0; i < markers.size(); i++) {
                    long location = markers.keyAt(i);
                    if (!venueIds.contains(location))
                        toRemove.add(location);
                }

                // remove
                for (Long venueId : toRemove)
                    removeMarker(venueId);
                clearPendingMarker();
            });
            Util.runOnFragmentThread(this, this::hideProgress);
        });
    }

    protected abstract void showRegion(MapRegion region);

    protected float getDefaultZoom() {
        return 15;
    }

    protected double getDefaultLat() {
        return INFO.defaultLatitude();
    }

    protected double getDefaultLon() {
        return INFO.defaultLongitude();
    }

    /**
     * Called from onResume, so returning to the fragment retries creating the map if it failed
     * before.
     */
    protected void initMap() {
        ensureMapFragment();
    }

    /**
     * Called once the map is available
     */
    public void onMapReady() {
        configureMap();
    }

    /**
     * Subclasses and override to alter or extend the default behavior
     */
    protected void configureMap() {
        View view = this.getView();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.requestTransparentRegion(view);
        }
        @SuppressWarnings("unused")
        int type = CONFIG.satelliteMapView() ? GoogleMap.MAP_TYPE_SATELLITE
                : GoogleMap.MAP_TYPE_NORMAL;
        map.setMapType(type);
        map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) this);
        map.setOnMarkerDragListener((GoogleMap.OnMarkerDragListener) this);
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gmap, root, false);
    }

    /**
     * Clearing both the map and the index keeps them consistent, so a recreated view starts with
     * no pins that insertMarker would wrongly skip.
     */
    @Override
    public void onDestroyView() {
        if (map != null) {
            map.clear();
        }
        markers.clear();
        super.onDestroyView();
    }

    /**
     * A venue pin opens navigation to that venue; a user pin opens the pin menu with the id parsed
     * from the snippet.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        final MarkerObject markerObject = parseMarkerObject(marker);
        if (markerObject != null) {
            if (markerObject.type == MarkerObject.TYPE.VENUE) {
                final long venueId = markerObject.venueId;
                final Venue venue = new Venue(venueId);
                venue.openInNavigation();
            } else if (markerObject.type == MarkerObject.TYPE.USER_PIN) {
                ShareMarkerUtil.showPinMenu(getActivity(), marker,
                        markerObject.venueId, map);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    protected abstract long getMapKey();

    private String venueMarkerId(long id) {
        return MarkerObject.TYPE.VENUE.name() + "-" + id + "- ";
    }

    protected abstract void onZoomChanged();

    /**
     * Ids come from the first column. Rows at positions at or above mapMaxPins are skipped: with a
     * cap of 50, positions 0 to 49 are kept. The cursor is rewound to -1 so it can be read again,
     * and any exception drops this update. syncVenues is posted only while an activity is
     * attached.
     */
    protected void processVenueCursor(final Cursor cursor) {
        if (cursor == null)
            return;

        ThreadManager.diskManager().execute(() -> {
            final List<Long> ids = new ArrayList<>();
            try {
                while (cursor.moveToNext())
                    if (cursor.getPosition() < CONFIG
                            .mapMaxPins())
                        ids.add(cursor.getLong(0));

                // move the sursor back to the top
                cursor.moveToPosition(-1);
            } catch (Exception e) {
                // ignore
                return;
            }
            if (getActivity() != null)
                Util
                        .runOnMainThread(() ->
                                syncVenues(ids));
        });
    }

    /**
     * With no bitmap, the default map pin is used. The marker is added on the main thread because
     * GoogleMap calls must run there.
     */
    private void postMarker(final LatLng latLng, String venue, final long id,
            Bitmap bitmap) {
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(venue);
        // The venue id goes into the snippet so parseMarkerObject can recover it: id 42 gives
        // "VENUE-42- ". The blank label keeps the three-part form.
        options.snippet(venueMarkerId(id));
        if (bitmap != null)
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        else
            options.icon(BitmapDescriptorFactory.defaultMarker());

        Util.runOnMainThread(() -> insertMarker(id, options));
    }

    /**
     * The lookup and the removal from the map and from markers run on the main thread.
     */
    private void removeMarker(final long id) {
        Util.runOnMainThread(() -> {
            final Marker marker = markers.get(id);
            if (marker != null) {
                marker.remove();
                markers.remove(id);
            }
        });

    }

    /**
     * Zoom limits come from preferences keyed by getMapKey and default to the map's own limits.
     * Below the minimum, the camera animates back to the saved centre at the minimum zoom. Above
     * the maximum, provided min <= max, it keeps the target and clamps to the maximum. Each
     * animation fires this callback again, and that call falls inside the range.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        float target = cameraPosition.zoom;
        float min = Prefs.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MIN" + getMapKey(),
                map.getMinZoomLevel());
        float max = Prefs.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MAX" + getMapKey(),
                map.getMaxZoomLevel());

        if (target < min) {
            double lat = Prefs.getDefault().getDouble(
                    "PREF_SAVED_LAT" + getMapKey(), getDefaultLat());
            double lon = Prefs.getDefault().getDouble(
                    "PREF_SAVED_LON" + getMapKey(), getDefaultLon());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),
                    min));
        } else if (target > max && min <= max)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target,
                    max));
        else if (this.isVisible() && getView() != null) {
            // In bounding-box mode, every pan or zoom reloads. Otherwise only a change in whole
            // zoom level reloads: going from 14.2 to 14.8 does nothing, while going from 14.8 to
            // 15.1 calls onZoomChanged.
            if (CONFIG.mapEnableBoundingBox())
                onZoomChanged();
            else if (lastZoom != (int) target) {
                lastZoom = (int) target;
                onZoomChanged();
            }
        }
    }

    // only add if it doesn't exist;
    private void insertMarker(final long id, final MarkerOptions options) {
        Marker existing = markers.get(id);
        if (existing == null) {
            Marker marker = map.addMarker(options);
            markers.put(id, marker);
        }
    }

    /**
     * Skipped when the activity is gone or finishing, or when the venue has no location or name.
     * The icon is the venue's pin url, falling back to its category's. A url that Util.isHttpUrl
     * accepts is loaded asynchronously, and no pin is added if that load returns no bitmap; any
     * other value uses the bundled default pin.
     */
    protected void addVenueMarker(final Venue venue) {
        Activity a = getActivity();
        if (a == null || a.isFinishing())
            return;

        final LatLng ll = venue.getLatLng();
        final String label = venue.name();

        if (ll == null || TextUtils.isEmpty(label))
            return;

        long id = venue.getSerial();
        String icon = venue.getPinPictureUrl();

        if (TextUtils.isEmpty(icon))
            icon = new VenueCategory(venue.getCategoryRef()).getPinPictureUrl();

        if (Util.isHttpUrl(icon))
            ImageUtil.loadMapMarker(icon, bitmap -> {
                if (bitmap != null)
                    addMarker(ll, label, id, bitmap);
            });
        else {
            Context c = getContext();
            if (c != null)
                addMarker(ll, label, id,
                        BitmapFactory.decodeResource(c.getResources(),
                                R.drawable.pin_default));
        }
    }

    /**
     * Read by clearPendingMarker at the end of the next syncVenues run.
     */
    protected void setPendingMarkerId(long id) {
        pendingMarkerId = id;
    }
}
