/*
 * Lists a category's cached events by closeness to the device's last known location, and only
 * proceeds once the fine-location permission is granted. onViewCreated either builds a Google API
 * client, when the permission is already held, or requests the permission with code 5. The
 * permission result, a negative click on the permission alert received over the event bus, and the
 * snackbar's action all feed back into the same request-or-build path. When the client connects,
 * onConnected reloads the list so the query can use a location. onStart and onStop connect and
 * disconnect the client only once it exists.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.otto.AlertClicked;
import com.selbero.azimov.util.DatabaseUtil;

public class MultiEventPickerCategorySortByDistance_F extends
        MultiEventPickerCategory_F
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * This stays null until the permission is seen as granted, and every use checks for that.
     */
    private GoogleApiClient googleApiClient;
    private DangerousPermissionHelper permissionHelper;
    private Snackbar snackbar;

    /**
     * The request code 5 must match the check in onRequestPermissionsResult, or the result is
     * ignored.
     */
    private void requestLocationPermission() {
        String requestRational = getString(R.string.error_message_location_required_distance);
        permissionHelper.requestPermissionsFromActivity(requestRational, getActivity(), 5);
    }

    private void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
        builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
    }

    /**
     * With show true, a snackbar already on screen is reused; otherwise a new indefinite one is
     * built whose action asks for the permission again. With show false, the snackbar is dismissed
     * and dropped, so the next show builds a fresh one.
     */
    public void showLocationSnackbar(boolean show) {
        if (show) {
            if (snackbar == null || !snackbar.isShown()) {
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.error_message_location_required_distance, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocationPermission();
                    }
                });
            }
            snackbar.show();
        } else {
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }

    /**
     * Runs after connect() succeeds, so the reload below can read the last location from a
     * connected client.
     */
    @Override
    public void onConnected(Bundle bundle) {
        showCachedData(getContext());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDestroyView() {

        // close the old cursor
        super.onDestroyView();

        if (this.categoryAdapter != null) {
            DatabaseUtil.closeQuietly(this.categoryAdapter.getCursor());
        }
    }

    /**
     * A negative answer on the permission alert brings up the snackbar so the user can still grant
     * access later.
     */
    @Subscribe
    public void onPermissionClicked(AlertClicked clicked) {
        if (clicked.type == AlertClicked.Type.NEGATIVE) {
            showLocationSnackbar(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 5 carrying exactly the fine-location permission is handled, and
        // grantResults[0] is read as that permission's result. A grant builds and connects the
        // client and hides the snackbar; a denial shows the snackbar.
        if (requestCode == 5) {
            if (permissions.length == 1 &&
                    permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                    googleApiClient.connect();
                    showLocationSnackbar(false);
                } else {
                    showLocationSnackbar(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        // The client exists only after the permission is granted, so before that, starting and
        // stopping do nothing here.
        if (this.googleApiClient != null) {
            this.googleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (this.googleApiClient != null) {
            this.googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        // When the permission is already held, the client is built here and connected by onStart,
        // which runs after onViewCreated.
        if (this.permissionHelper.arePermissionsGranted()) {
            buildGoogleApiClient();
            showLocationSnackbar(false);
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void showCachedData(Context appContext) {
        if (isDetached()) {
            return;
        }

        Location location = null;

        // The location stays null when there is no client or it is not yet connected, and it is
        // passed to queryNearby as it is.
        if (this.googleApiClient != null && this.googleApiClient.isConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
        }

        Cursor categoryEvents = CachePidTable.getInstance(appContext).queryNearby(this.categoryId,
                location);

        // The cursor returned by swapCursor, which was replaced, is closed at once.
        DatabaseUtil.closeQuietly(this.categoryAdapter.swapCursor(categoryEvents));

        // A null cursor gives LOC_WAIT, a cursor with 0 rows gives EMPTY, and any rows give
        // SUCCESS.
        if (categoryEvents == null) {
            this.state = State.LOC_WAIT;
            updateStatusIndicator();
        } else if (categoryEvents.getCount() <= 0) {
            this.state = State.EMPTY;
            updateStatusIndicator();
        } else {
            this.state = State.SUCCESS;
            updateStatusIndicator();
        }
    }

    /**
     * Returning true is what lets onPermissionClicked receive AlertClicked events.
     */
    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }
}
