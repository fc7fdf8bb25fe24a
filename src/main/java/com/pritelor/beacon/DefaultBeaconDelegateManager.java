/*
 * Coordinates the beacon scanning delegates and feeds their visits to the BeaconController. start
 * subscribes each delegate that is not already running and funnels every visit into one
 * PublishSubject. That subject's single subscriber calls controller.onVisit on the computation
 * scheduler. stop disposes that subscriber and the delegate subscriptions and stops each delegate.
 * The enabled flag lives in a global preference: setBluetoothEnabled writes it and then starts or
 * stops scanning, isScanning reads it, and the constructor clears it when fine location permission
 * is missing.
 */
package com.pritelor.beacon;

import android.Manifest;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.beacon.visit.BeaconVisit;
import com.pritelor.config.CONFIG;
import com.pritelor.core.util.Log;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;

public class DefaultBeaconDelegateManager implements BeaconDelegateManager {

    private final BeaconController controller;

    /**
     * addDelegate, start and the readiness checks synchronize on this set itself.
     */
    private final Set<BeaconDelegate> delegates = new HashSet<>();

    /**
     * Shared sink for visits from all delegates, so the controller has exactly one subscriber
     * however many delegates exist.
     */
    private PublishSubject<BeaconVisit> visitSubject = PublishSubject.create();

    private Disposable visitSubscription = null;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    private AnalyticsManager analyticsManager;

    public DefaultBeaconDelegateManager(AnalyticsManager analyticsManager, BeaconController controller) {
        this.analyticsManager = analyticsManager;
        this.controller = controller;

        DangerousPermissionHelper locationPermissionChecker = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, scanning is marked off at startup, so isScanning reports false
        // until scanning is enabled again.
        if (!locationPermissionChecker.arePermissionsGranted()) {
            PrefsGlobal.getInstance().putBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", false);
        }
    }

    @Override
    public void addDelegate(BeaconDelegate delegate) {
        synchronized (delegates) {
            delegates.add(delegate);
        }
    }

    @Override
    public void stop() {
        if (visitSubscription != null) {
            visitSubscription.dispose();
        }
        for (BeaconDelegate delegate : delegates) {
            delegate.stop();
        }
        // clear disposes the delegate subscriptions but leaves the container usable for the next
        // start.
        subscriptions.clear();
        trackEvent(new GenericAnalyticEvent("Beacons", "Settings", "Opted Out"));
    }

    @Override
    public boolean isScanning() {
        return PrefsGlobal.getInstance().getBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", false);
    }

    /**
     * True only when the beacon config flag is on and at least one delegate reports ready; with no
     * delegates it is false.
     */
    @Override
    public boolean isBluetoothEnabled() {
        boolean result = false;
        synchronized (delegates) {
            if (CONFIG.beaconAllEnable()) {
                for (BeaconDelegate delegate : delegates) {
                    result |= delegate.isReady();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isBluetoothSupported() {
        // When a delegate is supported, system Bluetooth must also be on; in every case the
        // enabled preference and a ready delegate are both required.
        return (!isAnyDelegateRunning() || Util.isBluetoothEnabled()) && isScanning() && isBluetoothEnabled();
    }

    public boolean isAnyDelegateRunning() {
        synchronized (delegates) {
            for (BeaconDelegate delegate : delegates) {
                if (delegate.isSupported()) {
                    return true;
                }
            }
        }

        return false;
    }

    // region Analytics..

    private void trackEvent(AnalyticEvent e) {
        if (analyticsManager != null) {
            analyticsManager.trackEvent(e);
        }
    }

    // endregion

    @Override
    public void start() {
        // Keeps a live subscriber, so repeated starts do not deliver a visit to onVisit more than
        // once.
        if (visitSubscription == null || visitSubscription.isDisposed()) {
            //init visit transformation subscription
            visitSubscription = visitSubject.subscribeOn(Schedulers.computation()).subscribe(visit -> {
                try {
                    controller.onVisit(visit);
                } catch (Exception e) {
                    Log.logError("DefaultBeaconDelegateManager", e.getMessage());
                }
            }, throwable -> Log.logError("DefaultBeaconDelegateManager", throwable.getMessage()));
        }
        synchronized (delegates) {
            for (BeaconDelegate delegate : delegates) {
                // Delegates that are already running are skipped, so their visits are not
                // subscribed a second time.
                if (!delegate.isRunning()) {
                    subscriptions.add(delegate.getVisits()
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(visitSubject::onNext, throwable -> Log.logError("DefaultBeaconDelegateManager", throwable.getMessage())));
                }
            }
        }
        trackEvent(new GenericAnalyticEvent("Beacons", "Settings", "Opted In"));
        GameApi.getInstance().trackAction(GameActionType.ENABLE_BLUETOOTH);
    }

    @Override
    public void setBluetoothEnabled(boolean enabled, BluetoothEnableListener listener) {

        // With no ready delegate the request is forced to false, and that value is what gets
        // stored and reported.
        if (!isBluetoothEnabled()) {
            enabled = false;
        }

        PrefsGlobal.getInstance().putBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", enabled);

        if (enabled) {
            if (isAnyDelegateRunning()) {
                // When system Bluetooth is off, this asks to turn it on and returns. start and the
                // listener then run from the callback with its result, and a null result counts as
                // false.
                if (!Util.isBluetoothEnabled()) {
                    Util.enableBluetooth(aBoolean -> {
                        if (aBoolean != null && aBoolean && isBluetoothEnabled()) {
                            start();
                        }

                        if (listener != null) {
                            listener.onBluetoothEnabled(aBoolean != null && aBoolean);
                        }
                    });
                    return;
                }

                start();
            } else {
                start();
            }
        } else {
            stop();
        }

        // Reached on every path except the Bluetooth-enable request, so the listener is called
        // exactly once either way.
        if (listener != null) {
            listener.onBluetoothEnabled(enabled);
        }
    }
}
