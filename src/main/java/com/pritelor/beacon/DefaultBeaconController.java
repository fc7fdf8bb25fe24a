/*
 * Turns each beacon visit into its side effects. onVisit posts the visit on the event bus, applies
 * any geofence tag to the push service and records a location analytics event. It then looks up
 * the visited device and walks its linked actions. For each action it updates BeaconHelper's
 * in-range venues and may save a footfall record. If the visit matches the action and
 * BeaconHelper's throttle allows it, the trigger is tracked, posted, saved as the action's last
 * trigger time and queued in BeaconMessageParser for display.
 */
package com.pritelor.beacon;

import android.location.Location;
import android.net.Uri;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.BeaconAnalyticEvent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.beacon.analytics.BeaconVisitTrackEvent;
import com.pritelor.beacon.analytics.LocationActionTrackEvent;
import com.pritelor.beacon.analytics.LocationDwellTrackEvent;
import com.pritelor.beacon.analytics.LocationEnteredTrackEvent;
import com.pritelor.beacon.analytics.LocationExitedTrackEvent;
import com.pritelor.beacon.visit.BeaconVisit;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FootFallTracking;
import com.selbero.azimov.otto.OnBeaconTrigger;
import com.selbero.azimov.otto.OnBeaconVisit;
import com.selbero.azimov.otto.OnNewFootfallTracking;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.Collections;
import java.util.Set;

public class DefaultBeaconController implements BeaconController {

    private BeaconDAOFactory daoFactory;

    private final BeaconMessageParser messageParser;

    private BeaconHelper beaconHelper;

    private final AnalyticsManager analyticsManager;

    private final PushServiceAdapter pushService;

    private final AnalyticsTrackUseCase trackUseCase;

    public DefaultBeaconController(BeaconDAOFactory daoFactory, BeaconHelper beaconHelper, BeaconMessageParser messageParser, AnalyticsManager analyticsManager, PushServiceAdapter pushService, GameApi gameApi, AnalyticsTrackUseCase trackUseCase) {
        this.daoFactory = daoFactory;
        this.beaconHelper = beaconHelper;
        this.messageParser = messageParser;
        this.analyticsManager = analyticsManager;
        this.pushService = pushService;
        this.trackUseCase = trackUseCase;
    }

    /**
     * Acts only with a non-empty tag and a push service. ARRIVAL adds the tag, DEPARTURE removes
     * it, and DWELL does nothing.
     */
    private void handleGeoFence(BeaconVisit visit) {
        String tag = visit.getGeoFenceTag();
        if (Util.isNotEmpty(tag)) {
            if (pushService != null) {
                Log.verboseFor(this, "GeoFence Tag: " + tag);

                switch (visit.getTriggerType()) {
                    case ARRIVAL: {
                        pushService.addTags(Collections.singleton(tag));
                        break;
                    }
                    case DEPARTURE: {
                        pushService.removeTag(tag);
                        break;
                    }
                }
            }
        }
    }

    private void trackVisitEvent(BeaconVisit beaconVisit) {
        BeaconVisitTrackEvent event = null;
        // Maps each trigger type to its own analytics event; TrackEventMapper hands the event to
        // track unchanged.
        switch (beaconVisit.getTriggerType()) {
            case ARRIVAL: {
                event = new LocationEnteredTrackEvent(beaconVisit);
                break;
            }
            case DEPARTURE: {
                event = new LocationExitedTrackEvent(beaconVisit);
                break;
            }
            case DWELL: {
                event = new LocationDwellTrackEvent(beaconVisit);
                break;
            }
        }
        trackUseCase.track(event, TrackEventMapper.INSTANCE);

    }

    @Override
    public void onVisit(BeaconVisit beaconVisit) {
        if (beaconVisit != null) {
            //otto
            BusProvider.post(new OnBeaconVisit(beaconVisit));
            logMessage(beaconVisit.toString());
            //geofence
            handleGeoFence(beaconVisit);
            //analytics - location based analytics
            trackVisitEvent(beaconVisit);

            // Looked up by the visit's device id through the device DAO; an unknown device ends
            // processing after the visit-level steps above.
            BeaconDevice beaconDevice = daoFactory.getBeaconDao().get(beaconVisit.getDeviceId());

            if (beaconDevice != null) {
                Set<BeaconAction> actions = beaconDevice.getActions();
                // These actions come from BeaconLinkDAO's device index, keyed by the device's
                // original serial.
                for (BeaconAction action : actions) {
                    // Runs for every linked action, matched or not; BeaconHelper ignores actions
                    // that are not in range.
                    beaconHelper.onActionChanged(action);

                    //footfall tracking
                    trackFootfall(beaconVisit, action);

                    // The throttle is checked before saveRangeTime below updates the last trigger
                    // time, so the check compares against the previous trigger. A repeat visit
                    // inside the action's frequency window is therefore dropped.
                    if (beaconVisit.matches(action) && beaconHelper.isTriggerAllowed(action)) {
                        //analytics - beacon triggered
                        trackTriggered(beaconVisit, beaconDevice, action);
                        //otto
                        BusProvider.post(new OnBeaconTrigger(action));

                        beaconHelper.saveRangeTime(action);

                        logMessage(String.format("Triggering action %s", action));

                        // Without a parser the trigger is still tracked and saved; only the
                        // message is skipped.
                        if (messageParser != null) {
                            messageParser.enqueue(action, beaconVisit.getDeviceId());
                        }
                    }

                }
            }
        }
    }

    private void trackFootfall(BeaconVisit beaconVisit, BeaconAction action) {
        // Only dwell actions flagged for footfall tracking produce a record.
        if (TriggerType.DWELL.equals(action.getTriggerType()) && action.isTrackingFootFall()) {
            // Coordinates and floor come from the action's deeplink through Nav, not from the
            // beacon itself.
            Nav nav = new Nav(Uri.parse(action.getDeeplinkUrl()));
            Location location = nav.getLocation();
            // A missing or unparseable level becomes -1 and skips the record, and a level that
            // really is -1 is skipped as well.
            int floor = MathUtil.parseIntOrDefault(nav.getLevel(), -1);

            if (location != null && floor != -1) {

                //if not set
                final SignalStrength signalStrength = beaconVisit.getSignalStrength();
                // Integer.MIN_VALUE stands for an unknown signal level.
                int signalStrengthValue = signalStrength == null ? Integer.MIN_VALUE : signalStrength.getLevel();

                FootFallTracking footFallTracking = new FootFallTracking(location.getLatitude(), location.getLongitude(), floor, signalStrengthValue, beaconVisit.getDeviceId(), beaconVisit.getTimestamp());

                // The record is persisted first and announced to bus listeners afterwards.
                footFallTracking.save();

                BusProvider.post(new OnNewFootfallTracking(footFallTracking));

                Log.verbose("DefaultBeaconController", " footfall tracking " + footFallTracking);
            }
        }
    }

    /**
     * Reports the trigger on both analytics paths: to the manager with tracking id and
     * description, and to the track use case with the visit and the action.
     */
    private void trackTriggered(BeaconVisit beaconVisit, BeaconDevice beaconDevice, BeaconAction action) {
        BeaconAnalyticEvent eventS = new BeaconAnalyticEvent("Beacons", "Triggered", beaconDevice, action);
        analyticsManager.trackEvent(eventS.createBeaconEvent(eventS.getAction(), action.getTrackingId(), action.getDescription()));

        trackUseCase.track(new LocationActionTrackEvent(beaconVisit, action), LocationActionTrackMapper.INSTANCE);
    }

    private void logMessage(String message) {
        Log.verbose("DefaultBeaconController", message);
    }
}
