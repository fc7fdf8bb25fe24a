/*
 * Routes any path beginning with "/debug" to a pipeline whose single stage launches the debug
 * screen and then cancels the routing context. The route's action returns the context unchanged,
 * so the work happens in that stage. After startup has finished, the overridden matching turns a
 * successful match into a cancellation.
 */
package com.pritelor.router.scope

import android.content.Intent
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.cancelled
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable

/**
 * Responsible for routing debug urls to the debug screen
 */
internal class DebugRouteScope : SingleRouteScope (
        prefix = "/debug",
        pipelines = listOf(
                DefaultPipeline(
                        description = "Debug screen pipeline",
                        stages = listOf(
                                PipelineStage("Open the full debug screen") { routingContext ->
                                    val intent = Intent(Controller.getAppContext(), Debug_Activity::class.java)
                                    /**
                                     * The activity is started from the application context rather
                                     * than an Activity, which requires NEW_TASK. CLEAR_TASK clears
                                     * the existing task so the debug screen becomes its root.
                                     */
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                    Controller.getAppContext().startActivity(intent)
                                    /**
                                     * The context is marked cancelled, not finished, once the
                                     * screen is open.
                                     */
                                    val nextContext = routingContext.cancelled("Opened the debug screen")
                                    Observable.just(nextContext)
                                }))),
        route = Route("*", "Routes to the debug screen") { it }) {

    /**
     * Cancels the matched context once startup is complete
     */
    override fun matchContext(routingContext: RoutingContext): RoutingContext{
        val superResult = super.matchContext(routingContext)
        // Only a Matched result is cancelled; a failed prefix match passes through unchanged.
        if (Loader.startupComplete && superResult.state == RoutingState.Matched) {
            return superResult.cancelled("Startup is complete")
        } else {
            return superResult
        }
    }
}
