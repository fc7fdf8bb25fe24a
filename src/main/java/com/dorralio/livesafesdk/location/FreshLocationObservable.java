/*
 * Wraps one Google Play services location session as an RxJava stream. The constructor connects a
 * GoogleApiClient, onConnected starts high-accuracy updates if fine-location permission is held,
 * and each fix is pushed into a BehaviorSubject. A connection failure becomes onError, while
 * missing permission or suspension completes the stream with no values. Because the client
 * connects during construction, callbacks can fire before anyone subscribes;
 * getSingleFreshLocation ties disconnection to unsubscribe.
 */
package com.dorralio.livesafesdk.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public final class FreshLocationObservable implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * SINGLE_UPDATE caps the request at one fix, and FIVE_UPDATES lets callers ask for up to five.
     */
    private static final int SINGLE_UPDATE = 1;
    public static final int FIVE_UPDATES = 5;


    private final LocationRequest singleLocationRequest;

    private final GoogleApiClient googleApiClient;

    /**
     * A BehaviorSubject replays the latest fix to a late subscriber, so a fix that arrives before
     * subscription is still seen.
     */
    private final BehaviorSubject<Location> behaviorSubject;

    /**
     * Kept for the permission check in onConnected.
     */
    private Context context;

    public FreshLocationObservable(final Context context, int numUpdates) {

        this.context = context;

        behaviorSubject = BehaviorSubject.create();

        behaviorSubject.subscribeOn(Schedulers.io());

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        singleLocationRequest = new LocationRequest();
        singleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for one second between updates, and numUpdates stops the request after that many
        // fixes; with 5, that is up to five fixes about a second apart.
        singleLocationRequest.setInterval(1000);
        singleLocationRequest.setNumUpdates(numUpdates);

        //initiate the connection to location service
        googleApiClient.connect();
    }

    /**
     * Builds a one-update instance and disconnects its client when the subscriber unsubscribes.
     * Nothing here completes the stream after the fix arrives, so ending the subscription is what
     * triggers the disconnect.
     */
    public static Observable<Location> getSingleFreshLocation(final Context context) {
        final FreshLocationObservable freshLocationObservable = new FreshLocationObservable(context, SINGLE_UPDATE);
        return freshLocationObservable.getBehaviorSubject().doOnUnsubscribe(freshLocationObservable::removeLocationUpdates);
    }

    public BehaviorSubject<Location> getBehaviorSubject() {
        return behaviorSubject;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Checked at connect time, using the context given to the constructor.
        int permissionCode = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCode == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, singleLocationRequest, this);
        } else {
            // Without permission the stream completes empty rather than erroring.
            behaviorSubject.onCompleted();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        behaviorSubject.onError(new Exception("Could not connect to Google API client"));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        behaviorSubject.onCompleted();
    }

    @Override
    public void onLocationChanged(Location location) {
        behaviorSubject.onNext(location);
    }

    /**
     * Disconnects only while connected, so a second call, or a call before onConnected, does
     * nothing.
     */
    public void removeLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
