/*
 * Base for map screens built on SupportMapFragment. onActivityCreated reads the venue id from the
 * navigation serial, asks the subclass for a MapController and then queues the map setup. Every
 * map change goes through getMapAsync, so it applies only once the map is ready. Navigation is
 * parsed from the "navigation" argument once and cached, and placement is fixed to SLAVE.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.BasicMap;
import com.selbero.azimov.interfaces.DetailMap.MapFeedHandler;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

abstract public class BasicMapFragment extends SupportMapFragment implements BasicMap, AzimovFragment {
    /**
     * Both flags default to true and are read when the queued map callbacks run.
     */
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;
    private Nav navigation;
    protected Venue venue;
    protected MapController mapController;
    /**
     * Tracks the fine-location permission; this class only checks it and does not request it.
     */
    private DangerousPermissionHelper locationPermission;

    public BasicMapFragment() {
        this.locationPermission = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @SuppressLint("MissingPermission")
    private void configureMap() {
        applyCompassSetting();
        applyZoomControlsSetting();
        // My-location is turned on only when the permission is already granted at this moment.
        if (locationPermission.arePermissionsGranted()) {
            getMapAsync((map) -> map.setMyLocationEnabled(true));
        }
    }

    private void loadVenueFromArgs() {
        try {
            // Example: serial "42" creates Venue(42); "0" or "-5" leaves venue null; "abc" throws
            // NumberFormatException, which is logged and also leaves venue null.
            final long venueId = Long.valueOf(getNavigation().getSerial());
            if (venueId > 0) {
                venue = new Venue(venueId);
            }
        } catch (NumberFormatException ne) {
            Log.verbose("BasicMapFragment", "getVenueFromArgs");
        }
    }

    private void applyCompassSetting() {
        getMapAsync((map)-> map.getUiSettings().setCompassEnabled(compassEnabled));
    }

    private void applyZoomControlsSetting() {
        getMapAsync((map)-> map.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled));
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    public void centerCamera(){
        getMapAsync((map)->{
            LatLng venueLatLng = getVenueLatLng();
            if (venueLatLng != null) {
                // Needs mapController, which exists only after onActivityCreated; the camera does
                // not move when the controller gives no center.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(venueLatLng, mapController.getZoom()));
            }
        });
    }

    /**
     * Hands the map to the handler once it is ready
     */
    public void requestMap(MapFeedHandler handler) {
        // The handler receives the map through getMapAsync, so it may be called after this method
        // returns.
        getMapAsync(handler::onMapFeedReturned);
    }

    protected LatLng getVenueLatLng() {
        // The center comes from the map controller, not from venue.
        return mapController.getCenter();
    }

    protected Nav getNavigation() {
        // Only a successful parse is cached; missing arguments are retried on each call.
        if (navigation == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }
        return navigation;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // venue is set before createMapController runs, so an implementation can use it.
        loadVenueFromArgs();
        mapController = createMapController();
        configureMap();
    }

    @Override
    public Nav getNav() {
        return getNavigation();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Fragment getInitialFragment() {
        return null;
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    protected abstract MapController createMapController();

    @Override
    public void setPlacement(FragmentPlacement placement) {
    }
}
