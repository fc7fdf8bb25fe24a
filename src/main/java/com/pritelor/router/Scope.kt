package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

/**
 * A scope represents a logical routing namespace.
 */
interface Scope {
    /**
     * Applies the pipeline for a given context.  This essentially returns an Observable where each pipeline
     * stage is processed.
     */
    fun pipe(observable: Observable<RoutingContext>): Observable<RoutingContext>

    /**
     * Attempts to see if the current scope can handle the matching context.
     */
    fun matchContext(routingContext: RoutingContext): RoutingContext
}
