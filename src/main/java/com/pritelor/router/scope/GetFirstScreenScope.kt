/*
 * Resolves the first screen from a URI string that earlier steps stored under "firstScreenUri" in
 * the routing context data. The route action parses that URI, builds a fragment from it and stores
 * the fragment in the context. Any path under "/first-screen" is matched.
 */
package com.pritelor.router.scope

import android.net.Uri
import com.pritelor.router.DefaultPipeline
import com.pritelor.router.PipelineStageFactory
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.pojo.Nav

/**
 * Gets the first screen based on a uri stored in the routing context
 */
internal class GetFirstScreenScope : SingleRouteScope(
        prefix = "/first-screen",
        pipelines = listOf(pipeline),
        route = route) {
    /**
     * The pipeline and route are passed to the superclass constructor, so they live in the
     * companion object rather than on the instance.
     */
    companion object {
        private val pipeline = DefaultPipeline("Get First Screen Pipeline",
                stages = listOf(PipelineStageFactory.createGetFirstScreenPipelineStage()))

        private val route = Route("*", "First Screen Route", this::firstScreenAction)

        private fun firstScreenAction(context: RoutingContext): RoutingContext {
            if (context.data.containsKey("firstScreenUri")) {
                // The stored value must be a non-null String, or this cast throws.
                val uri = Uri.parse(context.data["firstScreenUri"] as String)
                val nav = Nav(uri)
                val fragment = nav.createFragment()
                if (fragment != null) {
                    // The fragment is added to the data under "fragment" and the context is marked
                    // finished.
                    return context.withUpdates(mapOf("fragment" to fragment)).finished()
                }
            }
            // Reached when the key is absent or the Nav built from the URI yields no fragment.
            return context.failed(RouteMatchNotFoundException("Could not find first screen."))
        }
    }

}
