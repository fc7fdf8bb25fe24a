/*
 * Fans analytics calls out to every registered service using RxJava. Tracking, identify, alias,
 * group and reset go through dispatch, which drops the call when the config is disabled at that
 * moment, while start and stop always reach all services on IO threads. Services sit in a hash
 * set, so delivery order is undefined and equal services are kept once.
 */
package com.pritelor.analytics2.data;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.user.User;
import com.selbero.azimov.util.Log;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class AnalyticsManager {

    private Set<AnalyticsService> services = new HashSet<>();
    private final AnalyticsComponent component;

    public AnalyticsManager(final AnalyticsComponent component) {
        this.component = component;
    }

    public void addService(final AnalyticsService service) {
        services.add(service);
    }

    public void start() {
        // Not gated by the config, and returns before the services have started, since the work
        // runs on an IO thread.
        Observable.fromIterable(services)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(AnalyticsService::start, e -> logError(e));
    }

    public void reset() {
        // Unlike stop, reset goes through dispatch and is skipped while analytics is disabled.
        dispatch(AnalyticsService::reset, false);
    }

    public void stop() {
        Observable.fromIterable(services)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(AnalyticsService::stop, e -> logError(e));
    }

    public void identify(final User user) {
        dispatch(service -> service.identify(user), false);
    }

    public void trackGroup(final Group group) {
        dispatch(service -> service.trackGroup(group), false);
    }

    public void alias(final User user) {
        dispatch(service -> service.alias(user), false);
    }

    public void trackEvent(final Event event) {
        dispatch(service -> service.trackEvent(event), false);
    }

    public void trackScreen(final Screen screen) {
        dispatch(service -> service.trackScreen(screen), true);
    }

    private void dispatch(final Consumer<AnalyticsService> action, final boolean onMainScheduler) {
        if (component.getConfig().isEnabled()) {
            // Trampoline runs each item on the emitting thread, here the new thread created by
            // subscribeOn.
            final Scheduler defaultScheduler = Schedulers.trampoline();
            // Screens are delivered on the Android main thread; every other call uses
            // Schedulers.trampoline().
            final Scheduler observableScheduler = onMainScheduler
                    ? AndroidSchedulers.mainThread()
                    : defaultScheduler;

            Observable.fromIterable(services)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(observableScheduler)
                    .subscribe(action, e -> logError(e));
        }
    }

    private void logError(final Throwable e) {
        Log.verbose("AnalyticsManager", e.getMessage());
    }

}
