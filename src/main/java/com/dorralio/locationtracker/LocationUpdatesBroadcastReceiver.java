/*
 * Handles fused location broadcasts carrying the process-updates action. It extracts the
 * LocationResult, reduces the batch to one location with LocationHelper's accuracy filter, and
 * waits for ConnectionObservable to report a connection before sending anything. Outside emergency
 * tracking, the single filtered location goes to ZensaRixLocation.update. During emergency
 * tracking, the batch goes to LocationWebService as event locations. Failures are printed, and on
 * the passive path they are also reported as a non-fatal analytics event.
 */
package com.dorralio.locationtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.location.ZensaRixLocation;
import com.dorralio.livesafesdk.location.LocationWebService;
import com.dorralio.livesafesdk.rest.ConnectionObservable;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Convert;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Receiver for handling location updates. Sends the passive location or, during emergency
 * tracking, the event locations when a connection is available.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LUBroadcastReceiver";

    /**
     * A broadcast with any other action, or a null intent, is ignored.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action" +
                    ".PROCESS_UPDATES";

    /**
     * The limit passed to LocationHelper's accuracy filter when choosing the single location to
     * send.
     */
    public static final Long MAX_DISTANCE_FILTER = 250L;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_PROCESS_UPDATES.equals(action)) {
                // Returns null when the intent holds no location result, in which case nothing is
                // sent.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    // An empty batch is skipped, so the filter is never called with no locations.
                    if (locations.size() > 0) {
                        final Location latestLocation = LocationHelper.Companion.filterLocationsByAccuracy(MAX_DISTANCE_FILTER,locations);
                        // Tags the chosen location's provider with this receiver's simple class
                        // name, replacing whatever provider it came from.
                        latestLocation.setProvider(LocationUpdatesBroadcastReceiver.class.getSimpleName());
                        // A final alias so the anonymous subscribers below can capture the result.
                        final LocationResult finalResult = result;
                        // The emergency flag is read once per broadcast. Passive tracking sends
                        // only the single filtered location, emergency tracking sends what
                        // finalResult.getLocations() returns.
                        if(!ZensaRixSDK.getInstance().isEmergencyTracking()) {

                            // The filter drops false emissions, so sending happens once for each
                            // true connection status and never while offline.
                            ConnectionObservable.check(context).filter(new Func1<Boolean, Boolean>() {
                                @Override
                                public Boolean call(Boolean connectionStatus) {
                                    return connectionStatus;
                                }
                            }).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    handlePassiveState(context, latestLocation);
                                    debugLocation(context, finalResult);
                                }
                            });

                        } else {
                            // Same connection gate as the passive branch, but it sends the full
                            // batch instead of the filtered location.
                            ConnectionObservable.check(context).filter(new Func1<Boolean, Boolean>() {
                                @Override
                                public Boolean call(Boolean connectionStatus) {
                                    return connectionStatus;
                                }
                            }).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    handleActiveState(context, finalResult.getLocations());
                                    debugLocation(context, finalResult);
                                }
                            });
                        }

                    }
                }
            }
        }
    }

    /**
     * Converts the location to a LatLng before sending. Success goes to logLocation; a failure is
     * printed and tracked as a non-fatal LOCATION_THROWN event with the throwable's message.
     */
    private void handlePassiveState(final Context context, final Location location) {
        ZensaRixLocation.update(Convert.toLatLng(location), new Result<Void>() {
            @Override
            public void call(Void param) {
                logLocation(context, location);
            }
        }, new Result<Throwable>() {
            @Override
            public void call(Throwable param) {
                param.printStackTrace();

                AnalyticsUtils.trackEvent(ZensaRixSDK.getInstance().getTracker(),
                        AnalyticsUtils.NON_FATAL,
                        AnalyticsUtils.LOCATION_THROWN,
                        param.getMessage());
            }
        });
    }

    /**
     * Sends the list as event locations; success goes to logLocations, and an error is only
     * printed, with no analytics event.
     */
    private void handleActiveState(final Context context, final List<Location> locations) {
        new LocationWebService(context).updateEventLocation(locations)
            .subscribe(new Action1<Void>() {
                @Override
                public void call(Void v) {
                    logLocations(context, locations);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    t.printStackTrace();
                }
            });
    }

    private void debugLocation(Context context, LocationResult result) {
    }

    private void logLocation(Context context, Location location) {
    }

    private void logLocations(Context context, List<Location> locations) {
    }
}
