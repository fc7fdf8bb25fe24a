/*
 * Delivers the device's last known location once as an RxJava stream. The private constructor
 * connects a GoogleApiClient; onConnected reads the fused provider's cached fix, emits it or
 * completes empty, and then disconnects. A connection failure becomes onError. lastKnow is the
 * only entry point and hands back the subject directly.
 */
package com.dorralio.livesafesdk.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public final class LocationObservable implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The BehaviorSubject keeps the fix for subscribers that arrive after onConnected has fired.
     */
    private final BehaviorSubject<Location> behaviorSubject;
    private final GoogleApiClient googleApiClient;

    private LocationObservable(final Context context) {

        behaviorSubject = BehaviorSubject.create();

        behaviorSubject.subscribeOn(Schedulers.io());

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();
    }

    public static Observable<Location> lastKnow(final Context context) {
        // After this returns, the instance is reachable only through the client's callbacks.
        return new LocationObservable(context).behaviorSubject;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The permission check uses the SDK singleton's context, not the one passed to lastKnow.
        Context context = ZensaRixSDK.getInstance().getContext();
        int permissionCode = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCode == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // getLastLocation returns null when no fix is cached, and that case completes without
            // a value instead of erroring.
            if (location != null) {
                // A found fix is emitted without onCompleted, so subscribers that wait for
                // completion get none after a value.
                behaviorSubject.onNext(location);
            } else {
                behaviorSubject.onCompleted();
            }
        } else {
            behaviorSubject.onCompleted();
        }
        // Runs on every path through onConnected, because only one read is needed.
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        behaviorSubject.onError(new Exception("Could not connect to Google API client"));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        behaviorSubject.onCompleted();
    }

}
