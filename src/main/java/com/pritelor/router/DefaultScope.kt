package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

/**
 * The default implementation of a scope.
 */
abstract class DefaultScope(open val scopePrefix: String, private val pipelines: List<Pipeline>, val routes: List<Route>): Scope {

    companion object {
        /**
         * DefaultRouter reads the matched Route from the context data under "route".
         */
        val scopeKey = "scope"
        val routeKey = "route"
    }

    /**
     * Applies the pipeline for a given context.  This essentially returns an Observable where each pipeline
     * stage is processed.
     */
    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        // With no pipelines, the matched context passes through unchanged.
        if (this.pipelines.isEmpty()) {
            return parent
        }
        else {
            // Every pipeline gets the same parent, and flatMap merges their outputs. One context
            // can yield one result per pipeline, with no fixed order.
            return Observable.fromIterable(pipelines).flatMap { pipeline ->
                pipeline.pipe(parent)
            }
        }
    }
}
