/*
 * Gives a scope exactly one route and matches any path that starts with the scope's prefix. On a
 * match, it returns a new Matched context that carries this scope and its route.
 */
package com.pritelor.router.scope

import com.pritelor.router.DefaultScope
import com.pritelor.router.Pipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed

/**
 * Scope with a single route that matches any path starting with its prefix.
 */
internal open class SingleRouteScope(prefix: String,
                                pipelines: List<Pipeline> = emptyList(),
                                route: Route) : DefaultScope(prefix, pipelines, listOf(route)){
    /**
     * Prefix matching is plain text, so with prefix "/debug", both "/debug/x" and "/debugger"
     * match.
     */
    override fun matchContext(routingContext: RoutingContext): RoutingContext {
        if (routingContext.path.startsWith(scopePrefix)) {
            // routes.single() cannot throw here because the constructor passes a one-element list.
            val scopeData = hashMapOf<String, Any>(
                    DefaultScope.scopeKey to this,
                    DefaultScope.routeKey to routes.single())
            return RoutingContext(routingContext, RoutingState.Matched, scopeData)
        }
        // Any other path fails with a generic Throwable.
        return routingContext.failed(Throwable("could not find match for path"))
    }
}
