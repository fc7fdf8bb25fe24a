/*
 * Turns per-activity lifecycle events into application-level foreground and background analytics
 * events. startLifecycleTracking subscribes to the activity lifecycle stream and keeps a running
 * count of started minus stopped activities. It reduces that count to STARTED or STOPPED, and
 * trackLifecycle sends "Application Opened" or "Application Backgrounded" through the component's
 * track use case. The work runs on the computation scheduler, and errors are only logged.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.ActivityMetrics
import com.pritelor.analytics2.AnalyticsComponent
import com.selbero.azimov.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class AnalyticsLifecycleUseCase(private val component: AnalyticsComponent, private val activityMetrics : ActivityMetrics) {

    companion object {
        private const val TAG = "AnalyticsLifecycleUseCase"
    }

    /**
     * Lifecycle values handed to DiscardSequenceBufferTimed along with a 5000 ms window.
     */
    private val cycles =listOf(
            ActivityMetrics.LifeCycle.STOPPED_CONFIG_CHANGE,
            ActivityMetrics.LifeCycle.DESTROYED,
            ActivityMetrics.LifeCycle.CREATED_SAVED,
            ActivityMetrics.LifeCycle.STARTED
    )

    private var lc: Disposable? = null

    /**
     * Only the first call subscribes, because lc is set here and never cleared, so later calls do
     * nothing.
     */
    open fun startLifecycleTracking() {
        if (lc == null) {
            lc = activityMetrics.lifeCycleObservable
                    .doOnNext {
                        Log.error2(TAG, "Activity lifecycle: "+it)
                    }
                    .lift(DiscardSequenceBufferTimed(5000, TimeUnit.MILLISECONDS, cycles))
                    .filter {
                        it == ActivityMetrics.LifeCycle.STARTED ||
                                it == ActivityMetrics.LifeCycle.STOPPED ||
                                it == ActivityMetrics.LifeCycle.STOPPED_CONFIG_CHANGE
                    }
                    .map {
                        // Each start adds one and each stop subtracts one, and the filter above
                        // means the else branch is not reached. The scan below has no seed, so its
                        // first output is the first delta itself: STARTED, STOPPED_CONFIG_CHANGE,
                        // STARTED gives 1, 0, 1.
                        when(it) {
                            ActivityMetrics.LifeCycle.STARTED -> 1
                            ActivityMetrics.LifeCycle.STOPPED-> -1
                            ActivityMetrics.LifeCycle.STOPPED_CONFIG_CHANGE -> -1
                            else -> 0
                        }
                    }
                    .scan{count,change -> count+change}
                    .distinctUntilChanged()
                    .doOnNext {
                        Log.error2(TAG, "Activity count: "+it)
                    }
                    .map {
                        // A positive count means some activity is started. Counts 1, 2, 1, 0 map
                        // to STARTED, STARTED, STARTED, STOPPED, and the next distinctUntilChanged
                        // leaves STARTED, STOPPED.
                        if (it > 0) ActivityMetrics.LifeCycle.STARTED else ActivityMetrics.LifeCycle.STOPPED
                    }
                    .distinctUntilChanged()
                    .doOnNext {
                        Log.error2(TAG, "Application lifecycle: "+it)
                    }
                    .subscribeOn(Schedulers.computation())
                    .subscribe({
                        trackLifecycle(it)
                    }, {
                        Log.verbose(TAG, it.message)
                    })
        }
    }

    private fun trackLifecycle(lc: ActivityMetrics.LifeCycle) {
        when(lc) {
            ActivityMetrics.LifeCycle.STARTED -> {
                component.trackUseCase.track(object : TrackEvent {
                    override val name: String = "Application Opened"
                    override val properties: Map<String, Any> = emptyMap()
                })
            }
            ActivityMetrics.LifeCycle.STOPPED -> {
                component.trackUseCase.track(object : TrackEvent {
                    override val name: String = "Application Backgrounded"
                    override val properties: Map<String, Any> = emptyMap()
                })
            }
            else -> {

            }
        }
    }

}
