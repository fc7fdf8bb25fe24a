/*
 * Builds DefaultRouter instances whose scope list is the caller's scopes followed by built-in
 * ones, so caller scopes are matched first. The event router ends with a catch-all scope that runs
 * a fixed sequence of event pipeline stages. The legacy router adds debug, coming-soon and
 * first-screen scopes before its catch-all scope. The instance builders plug in routeAction as the
 * catch-all action, which turns the context's rawPath into a fragment.
 */
package com.pritelor.router

import android.net.Uri
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.error.RouteMatchNotFoundException
import com.pritelor.router.scope.DebugRouteScope
import com.pritelor.router.scope.GetFirstScreenScope
import com.pritelor.router.scope.ShowComingSoonEventsRouteScope
import com.pritelor.router.scope.SingleRouteScope
import com.selbero.azimov.pojo.Nav

class RouterBuilder {

    companion object {

        /**
         * Creates a new router.
         */
        fun createEventRouter(overrideScopes: List<Scope>, eventAction: (RoutingContext) -> RoutingContext): Router {

            val route = Route("*", "Routes all event deeplinks to the existing deeplink processor", eventAction)
            // Stages are listed in the order they are handed to DefaultPipeline, from the
            // current-event lookup through to the first-screen lookup.
            val eventScope = SingleRouteScope("",
                    listOf(DefaultPipeline("Event Selection Pipeline", listOf(PipelineStageFactory.createCurrentEventStage(),
                            PipelineStageFactory.createDeselectEventStage(),
                            PipelineStageFactory.createEventExistsStage(),
                            PipelineStageFactory.createComingSoonStage(),
                            PipelineStageFactory.createEventLoginRequiredStage(),
                            PipelineStageFactory.createSelectEventStage(),
                            PipelineStageFactory.createGetFirstScreenPipelineStage()))),
                    route)

            // Setup the list of scopes.
            val scopes = overrideScopes.plus(listOf(eventScope)).toList()

            return DefaultRouter(scopes = scopes)
        }

        /**
         * Creates a new legacy router.
         */
        fun createLegacyRouter(overrideScopes: List<Scope>, legacyAction: (RoutingContext) -> RoutingContext): Router {

            val route = Route("*", "Routes all legacy deeplinks to the existing deeplink processor", legacyAction)
            // No pipelines argument is passed here, unlike the event scope.
            val legacyScope = SingleRouteScope("", route = route)

            // Setup the list of scopes.
            val scopes = overrideScopes.plus(listOf(DebugRouteScope(),
                    ShowComingSoonEventsRouteScope(), GetFirstScreenScope(), legacyScope)).toList()

            return DefaultRouter(scopes)
        }
    }

    /**
     * Passed as the override scopes, so any entries here are tried before the built-in scopes.
     */
    private val scopes: MutableList<Scope> = mutableListOf()

    /**
     * Builds the event router.
     */
    fun buildEventRouter(): Router {
        return createEventRouter(scopes) { context ->
            routeAction(context)
        }
    }

    /**
     * Builds the legacy router.
     */
    fun buildLegacyRouter(): Router {
        return createLegacyRouter(scopes) { context ->
            routeAction(context)
        }
    }

    /**
     * Resolves a fragment from the rawPath entry, which must be a String. If Nav yields no
     * fragment and firstScreenUri is present, that URI is tried instead; if both fail, the context
     * fails with RouteMatchNotFoundException.
     */
    private fun routeAction(context: RoutingContext): RoutingContext {
        val uri = Uri.parse(context.data["rawPath"] as String)
        val nav = Nav(uri)
        val fragment = nav.createFragment()
        if (fragment != null) {
            // The fragment is added to the context data under the fragment key before the context
            // is marked finished.
            return context.withUpdates(mapOf("fragment" to fragment)).finished()
        } else if (context.data.containsKey("firstScreenUri")) {
            val firstUri = Uri.parse(context.data["firstScreenUri"] as String)
            val firstNav = Nav(firstUri)
            if (firstNav.createFragment() != null) {
                return context.withUpdates(mapOf("fragment" to firstNav.createFragment())).finished()
            }
        }
        return context.failed(RouteMatchNotFoundException("Unrecognized deeplink."))
    }
}
