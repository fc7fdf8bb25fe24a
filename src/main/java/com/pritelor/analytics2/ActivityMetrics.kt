/*
 * Turns the lifecycle callbacks of every activity in the application into one stream of LifeCycle
 * values. Each callback pushes its value into a BehaviorSubject, so a new subscriber first gets
 * the latest value and then each later one. The stream does not say which activity sent an event,
 * so events from overlapping activities are interleaved. Saving instance state emits nothing.
 */
package com.pritelor.analytics2

import android.app.Activity
import android.app.Application
import android.os.Bundle

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ActivityMetrics(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * The _SAVED and _CONFIG_CHANGE variants split one callback into two cases, so subscribers can
     * tell a restored or rotating activity from a fresh start or a real stop.
     */
    enum class LifeCycle {
        CREATED,
        CREATED_SAVED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        STOPPED_CONFIG_CHANGE,
        DESTROYED
    }

    /**
     * Properties initialise in declaration order, so this subject exists before the init block
     * below registers the callbacks that write to it.
     */
    private val lifeCycleSubject: BehaviorSubject<LifeCycle> = BehaviorSubject.create()
    /**
     * Exposed only as an Observable, so outside code can subscribe but cannot emit.
     */
    val lifeCycleObservable: Observable<LifeCycle> = lifeCycleSubject

    init {
        application.registerActivityLifecycleCallbacks(this)
    }


    /**
     * Activity lifecycle callbacks
     */

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated from saved state.
        if (savedInstanceState == null) {
            lifeCycleSubject.onNext(LifeCycle.CREATED)
        } else {
            lifeCycleSubject.onNext(LifeCycle.CREATED_SAVED)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.DESTROYED)
    }


    override fun onActivityPaused(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.PAUSED)
    }


    override fun onActivityResumed(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.RESUMED)
    }


    override fun onActivityStarted(activity: Activity) {
        lifeCycleSubject.onNext(LifeCycle.STARTED)
    }


    override fun onActivityStopped(activity: Activity) {
        // True when the stop is part of a configuration change, such as rotation, after which the
        // activity is recreated.
        if (activity.isChangingConfigurations) {
            lifeCycleSubject.onNext(LifeCycle.STOPPED_CONFIG_CHANGE)
        } else {
            lifeCycleSubject.onNext(LifeCycle.STOPPED)
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * END lifecycle callbacks
     */

}
