/*
 * Gets one device location through the fused location provider after making sure of the coarse
 * location permission and the system location settings. requestLocation keeps the activity weakly
 * and asks for permission if needed. getLocationAfterPermission then runs the settings check,
 * checks the permission again and subscribes to updates that end after the first result. The
 * stored activity serves as the settings context and launches the resolution dialog; once it is
 * gone, the application context is used instead. The returned Observable emits at most one
 * Location and may complete empty.
 */
package com.pritelor.core.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.selbero.azimov.helper.DangerousPermissionHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class GoogleLocationHelper implements LocationHelper {
    /**
     * Request code passed to startResolutionForResult; the activity receives the outcome of the
     * settings dialog under this code.
     */
    public static final int LOCATION_ERROR_CHECK_SETTINGS = 34;

    /**
     * Held weakly so the helper does not keep a finished activity alive; it is empty until
     * requestLocation is called.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    private final Context context;
    private final DangerousPermissionHelper permissionHelper;
    private final FusedLocationProviderClient locationClient;

    public GoogleLocationHelper(final Context context) {
        this.context = context;
        permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_COARSE_LOCATION);
        locationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    @Override
    public Observable<Location> requestLocation(Activity activity, String dialogRationale) {
        activityRef = new WeakReference<>(activity);
        if (permissionHelper.arePermissionsGranted()) {
            return getLocationAfterPermission();
        } else {
            return permissionHelper.requestWithRationale(activity, dialogRationale)
                    .flatMap(granted -> {
                        if (!granted) {
                            // Because it is thrown inside flatMap, this reaches the subscriber as
                            // onError rather than reaching the caller.
                            throw new IllegalStateException("Location permission denied");
                        }
                        return getLocationAfterPermission();
                    });
        }
    }

    @SuppressWarnings("MissingPermission")
    private Observable<Location> requestLocationUpdates() {
        // Wrapped in a five-second timeout, so if no location arrives in time the subscriber gets
        // a TimeoutException.
        return Observable.<Location>create(emitter -> {
            // The fused client delivers callbacks on a Looper, so a subscribing thread that has
            // none gets one prepared here.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                Looper.prepare();
                looper = Looper.myLooper();
            }
            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    if (!emitter.isDisposed()) {
                        Location lastLocation = result.getLastLocation();
                        if (lastLocation != null) {
                            emitter.onNext(lastLocation);
                        }
                        // Completes after the first result even when it holds no location, so at
                        // most one item is emitted.
                        emitter.onComplete();
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    // Reported unavailability ends the stream empty instead of waiting for a fix.
                    if (!emitter.isDisposed() && !locationAvailability.isLocationAvailable()) {
                        emitter.onComplete();
                    }
                }

            };
            // Runs on disposal and after the emitter terminates, including on timeout, and
            // unregisters the callback from the client.
            emitter.setCancellable(() -> locationClient.removeLocationUpdates(locationCallback));
            locationClient.requestLocationUpdates(createLocationRequest(), locationCallback, looper)
                    .addOnFailureListener(emitter::onError);
        })
                .timeout(5, TimeUnit.SECONDS);
    }

    private Completable ensureLocationSettings() {
        return Completable.create(emitter -> {
            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder();
            builder.addLocationRequest(createLocationRequest());
            LocationSettingsRequest locationSettingsRequest = builder.build();
            Task<LocationSettingsResponse> locationSettingsResponseTask =
                    LocationServices.getSettingsClient(getSettingsContext()).checkLocationSettings(locationSettingsRequest);
            locationSettingsResponseTask.addOnCompleteListener(task -> {
                // getResult rethrows a failed settings check as ApiException; only
                // RESOLUTION_REQUIRED starts the dialog, and other codes are passed over.
                try { task.getResult(ApiException.class); }
                catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            handleResolvableException(exception);
                            break;
                    }
                }
                // Completes whatever the outcome, so the permission recheck and location request
                // still run after a failed or pending settings check.
                emitter.onComplete();
            });
        });
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Low-power priority with a five-second interval; the same request serves both the
        // settings check and the updates.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(5000L);
        return locationRequest;
    }

    private Context getSettingsContext() {
        Activity activity = activityRef.get();
        return activity != null ? activity : context;
    }

    private Observable<Location> getLocationAfterPermission() {
        return ensureLocationSettings()
                .andThen(Observable.<Boolean>create(emitter -> {
                            // The permission is checked again after the settings step; if it is
                            // false, the filter drops it and the Observable completes without a
                            // location.
                            emitter.onNext(permissionHelper.arePermissionsGranted());
                            emitter.onComplete();
                        })
                )
                .filter(isResolved -> isResolved)
                .flatMap(isResolved -> requestLocationUpdates());
    }

    private void handleResolvableException(ApiException exception) {
        try {
            Activity activity = activityRef.get();
            // With no live activity, or with an exception that cannot be resolved, no dialog is
            // started.
            if (activity != null && exception instanceof ResolvableApiException) {
                ResolvableApiException resolvableException =
                        (ResolvableApiException) exception;
                resolvableException.startResolutionForResult(activity, LOCATION_ERROR_CHECK_SETTINGS);
            }
        } catch (IntentSender.SendIntentException ignored) {} // Ignore error
    }

}
