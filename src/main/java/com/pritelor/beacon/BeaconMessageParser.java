/*
 * enqueue wraps each triggered action in a BeaconData snapshot and schedules a flush. The flush
 * drains whatever is pending: with two or more items it opens their permitted navs and sends one
 * combined alert, and a single item goes through dispatch on its own. dispatch opens the action's
 * nav when there is no message; otherwise it builds an "/alert" Nav carrying the message, title,
 * channel and beacon details and hands it to ReplaceInfoUtil. The alert channel is registered on
 * construction on Android O and later.
 */
package com.pritelor.beacon;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Coalesces and dispatches beacon notifications after the delay given by
 * {@link CONFIG#multiMessageDelaySeconds()}.
 */
public class BeaconMessageParser {
    private final ScheduledExecutorService executor;

    private BeaconHelper beaconHelper;

    private ReplaceInfoUtil replaceInfoUtil;

    /**
     * Vector, so enqueue and the executor thread can add and remove items concurrently.
     */
    private Collection<BeaconData> pendingBeacons = new Vector<>();

    BeaconMessageParser(BeaconHelper beaconHelper, ScheduledExecutorService executor, ReplaceInfoUtil replaceInfoUtil) {
        this.executor = executor;
        this.beaconHelper = beaconHelper;
        this.replaceInfoUtil = replaceInfoUtil;

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = Controller.getAppContext();
            String name = context.getString(R.string.beacon_notification_channel_name);
            String description = context.getString(R.string.beacon_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            Notifications.createChannel(context, "com.pritelor.notifications.beacons", name, description, importance);
        }
    }

    private Runnable createFlushTask() {
        return () -> {
            // Takes a snapshot and then removes exactly those items, so anything enqueued in
            // between waits for a later flush.
            List<BeaconData> toProcess = new ArrayList<>(pendingBeacons);
            pendingBeacons.removeAll(toProcess);
            //open action navs first, then dispatch a single combined message
            if (toProcess.size() > 1) {
                dispatchNavs(toProcess);
                dispatchBatch(toProcess);
            } else if (toProcess.size() == 1) {
                dispatch(toProcess.get(0));
            }
        };
    }

    void enqueue(BeaconAction beaconAction, String deviceId) {
        BeaconData data = new BeaconData(beaconAction, deviceId);
        pendingBeacons.add(data);

        // Each call schedules its own flush. With a five-second delay and three enqueues one
        // second apart, the first flush takes all three and the two later flushes find the queue
        // empty and do nothing.
        executor.schedule(createFlushTask(), CONFIG.multiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    public BeaconMessageParser(BeaconHelper beaconHelper) {
        // Single-thread scheduler, so flushes run one at a time in the order they were scheduled.
        this(beaconHelper, Executors.newSingleThreadScheduledExecutor(), new ReplaceInfoUtil());
    }

    /**
     * Opens only the two paths matched below; navs with any other path are ignored.
     */
    private void dispatchNavs(List<BeaconData> datas) {
        for (BeaconData data : datas) {
            Nav nav = data.nav;

            if (nav != null && nav.getPath() != null) {
                switch (nav.getPath()) {
                    case "/favorite": {
                        openNav(nav);
                        break;
                    }
                    case "/tag_urban_airship": {
                        openNav(nav);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts from the first item, with its message replaced by its fallback message. If that is
     * empty, the loop walks the items from index 0 and stops at the first one whose own message is
     * non-empty. For example, if the first fallback is empty, the second message is empty and the
     * third is "Hi", it ends on the third. That item's fallback deeplink, when present, replaces
     * its nav, and the active-count token is filled from the helper's in-range count.
     */
    private void dispatchBatch(List<BeaconData> datas) {
        BeaconData data = datas.get(0);
        data.message = data.action.getFallbackMessage();

        for (int i = 0; TextUtils.isEmpty(data.message) && i < datas.size(); i++) {
            data = datas.get(i);
        }

        String deeplink = data.action.getFallbackDeeplinkUrl();
        if (Util.isNotEmpty(deeplink)) {
            data.nav = new Nav(Uri.parse(deeplink));
        }

        if (Util.isNotEmpty(data.message)) {
            data.message = data.message.replace("{:beacon_active_count:}", String.valueOf(beaconHelper.getInRangeCount()));
        }

        dispatch(data);
    }

    private void sendAlert(BeaconData data) {
        //dispatch notice
        Nav nav = new Nav("/alert");
        Nav actionNav = data.nav;
        nav.setBeaconActionId(data.actionId);
        // Carries the action's nav as a string, or null when the action has none.
        nav.setAlertFragmentNav(actionNav == null ? null : actionNav.toString());
        nav.setAlertMessage(data.message);
        nav.setAlertTitle(SEMANTICS.beaconNotificationTitle());
        nav.setAlertBackground(data.action.isBackgroundModeEnabled());
        nav.setAlertChannelId("com.pritelor.notifications.beacons");
        nav.setBeaconMajor(data.deviceId);
        openNav(nav);
    }

    private void dispatch(BeaconData data) {
        BeaconAction action = data.action;
        // An empty message means no alert is sent, and only the action's own nav is considered,
        // not a nav that dispatchBatch replaced.
        if (TextUtils.isEmpty(data.message)) {
            dispatchNav(action.getNav());
        } else {
            DataObject dataObject = data.dataObject;
            if (dataObject != null) {
                // Tokens are filled from the nav's data object only when the action's nav had one.
                data.message = dataObject.replaceTokens(Controller.getAppContext(), data.message, null, false);
            }

            sendAlert(data);
        }
    }

    private void openNav(Nav nav) {
        replaceInfoUtil.handleNav(nav, false);
    }

    private void dispatchNav(Nav nav) {
        if (nav != null && nav.getPath() != null) {
            switch (nav.getPath()) {
                case "/favorite": {
                    openNav(nav);
                    break;
                }
                case "/tag_urban_airship": {
                    openNav(nav);
                    break;
                }
            }
        }
    }

    /**
     * Snapshot of one trigger, taken at enqueue time; message and nav stay mutable because
     * dispatchBatch rewrites them.
     */
    private class BeaconData {
        final String actionId;
        final BeaconAction action;
        final String deviceId;
        String message;
        private Nav nav;

        final DataObject dataObject;

        BeaconData(BeaconAction action, String deviceId) {
            this.actionId = action.getTrackingId();
            this.action = action;
            this.deviceId = deviceId;
            this.message = action.getMessage();
            this.nav = action.getNav();
            // Reads the nav field assigned just above, that is, the action's nav.
            this.dataObject = nav != null ? nav.getDataObject() : null;
        }

    }
}
