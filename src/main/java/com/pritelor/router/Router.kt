package com.pritelor.router

import com.pritelor.router.data.RoutingContext

/**
 * The base router.  This class defines the core functionality for routing.  Routing is done by
 * passing in a type of RoutingContext object.  When routing is completed, calls the provided closure.
 * Please note that the "closure" / "lambda" can be triggered on another thread.
 */
interface Router {
    /**
     * Executes routing for the given routing context.
     */
    fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit)
    /**
     * Works like the context overload, but builds the context from a url string and contextData.
     */
    fun route(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit)
}
