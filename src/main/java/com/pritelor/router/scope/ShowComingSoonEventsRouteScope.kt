/*
 * Handles any path beginning with "/testing_show_all_pids". Its single pipeline stage sets the
 * coming-soon preference, shows a toast and finishes the context. The route's action returns the
 * context unchanged.
 */
package com.pritelor.router.scope

import com.pritelor.core.model.Prefs
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.Route
import com.pritelor.router.data.finished
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.Observable

/**
 * The preference is set to true and never cleared here, so repeated visits leave the same state.
 */
internal class ShowComingSoonEventsRouteScope : SingleRouteScope (
        prefix = "/testing_show_all_pids",
        pipelines = listOf(
                DefaultPipeline(
                        description = "Show coming soon event pipeline",
                        stages = listOf(
                                PipelineStage("Set show coming soon to true") { routingContext ->
                                    Prefs.getInstance().isComingSoonPidsShown = true
                                    /**
                                     * The toast confirms the change to the user.
                                     */
                                    AlertUtil.newToastBuilder().setText("Now showing coming soon").show()
                                    /**
                                     * Marks routing finished after the preference is saved.
                                     */
                                    Observable.just(routingContext.finished())
                                }
                        ))),
        route = Route("*", "Route to disable the coming soon restriction") { it }) {

}
