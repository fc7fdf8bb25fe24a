/*
 * Keeps one process-wide tracker that switches fused location updates between a passive and an
 * active state. Each state carries its own LocationRequest and the PendingIntent supplied by the
 * caller. The start, stop and kill methods set the in-memory state, persist the matching
 * RequestingType through LocationRequestHelper, then ask FusedLocationProviderClient to deliver
 * updates for the current state after removing those of the other. Whether a start call is skipped
 * is decided by the persisted type, not the in-memory state. It also receives GoogleApiClient
 * callbacks and requests updates again on connect.
 */
package com.dorralio.locationtracker;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.dorralio.locationtracker.state.ActiveState;
import com.dorralio.locationtracker.state.DeadState;
import com.dorralio.locationtracker.state.PassiveState;
import com.dorralio.locationtracker.state.TrackingState;

public class LocationTracker
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static LocationTracker INSTANCE = null;
    private static final String TAG = LocationTracker.class.getSimpleName();

    private PassiveState passiveState;
    private ActiveState activeState;
    private DeadState deadState;
    private TrackingState trackingState;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Context context;

    private LocationTracker(Context context){
        this.context = context;
        passiveState = new PassiveState();
        activeState = new ActiveState();
        deadState = new DeadState();
        // A fresh tracker starts in the passive state without requesting anything; updates begin
        // only through a start method or onConnected.
        trackingState = passiveState;
        if(fusedLocationProviderClient == null){
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    private boolean checkPermissions() {
        // Only fine location permission is checked; a start method throws when it is not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static LocationTracker getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new LocationTracker(context);
        }
        return INSTANCE;
    }

    /**
     * Removes updates for the other tracking state and requests updates for the current one.
     */
    private void requestLocationUpdates() {
        try {
            // Whichever of the two states is not current has its updates removed, so passive and
            // active never deliver at the same time. For example, after a passive start, an active
            // start removes the passive PendingIntent and then requests the active request.
            TrackingState otherState = trackingState.equals(passiveState) ? activeState : passiveState;
            PendingIntent pendingToRemove = otherState.getPendingIntent();
            if(pendingToRemove != null){
                fusedLocationProviderClient.removeLocationUpdates(pendingToRemove);
            }

            Log.i(TAG, "Starting location updates");
            fusedLocationProviderClient.requestLocationUpdates(trackingState.getLocationRequest(),
                    trackingState.getPendingIntent());
        } catch (SecurityException e) {
            // Losing permission marks the persisted type DEAD, so the next start call is no longer
            // skipped; the in-memory state is left as it was.
            LocationRequestHelper.setRequestingType(context, RequestingType.DEAD);
            e.printStackTrace();
        }
    }

    private void startTracking() {
        // The type is persisted before the request, so a SecurityException inside
        // requestLocationUpdates overwrites it with DEAD.
        LocationRequestHelper.setRequestingType(context, trackingState.getRequestType());
        requestLocationUpdates();
    }

    public void killTracking() {
        // The PendingIntent of the state being left is taken before switching, so its updates
        // are the ones removed below.
        PendingIntent pendingToRemove = trackingState.getPendingIntent();
        trackingState = deadState;
        LocationRequestHelper.setRequestingType(context, RequestingType.DEAD);
        if(pendingToRemove != null){
            fusedLocationProviderClient.removeLocationUpdates(pendingToRemove);
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        Log.i(TAG, "GoogleApiClient connected");
        requestLocationUpdates();
    }

    /**
     * Runs when connecting to Google Play services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Exception while connecting to Google Play services: " +connectionResult.getErrorMessage());
    }

    /**
     * The connection to Google Play services was lost for some reason.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "Connection suspended: Error code: " + cause);
    }

    public void startActiveTracking(PendingIntent pendingIntent) throws IllegalStateException {
        // The PendingIntent is stored even when the call returns early, so a later request uses
        // the newest one.
        activeState.setPendingIntent(pendingIntent);
        // Already ACTIVE in preferences means updates are assumed to be running, so no second
        // request is made.
        if(LocationRequestHelper.getRequestingType(context) == RequestingType.ACTIVE){
            return;
        }
        if (!checkPermissions()) {
            throw new IllegalStateException(context.getString(R.string.permission_denied_explanation));
        }
        trackingState = activeState;

        startTracking();
    }
    /**
     * Mirrors startActiveTracking for the passive state.
     */
    public void startPassiveTracking(PendingIntent pendingIntent) throws IllegalStateException {
        passiveState.setPendingIntent(pendingIntent);
        if(LocationRequestHelper.getRequestingType(context) == RequestingType.PASSIVE){
            return;
        }
        if (!checkPermissions()) {
            throw new IllegalStateException(context.getString(R.string.permission_denied_explanation));
        }
        trackingState = passiveState;

        startTracking();
    }

    /**
     * Falls back to passive without a permission check and without the early return the start
     * methods use.
     */
    public void stopActiveTracking(){
        trackingState = passiveState;

        startTracking();
    }

    @Override
    public void onResult(Status status) {
        String geofenceTransitionDetails = "Geofence add result" + status.getStatusMessage();
    }

}
