/*
 * Holds the application's router, built on initialize by combining the legacy, event and custom
 * routers into a CompositeRouter keyed by URL matcher. Both route overloads delegate to it and
 * throw IllegalStateException if initialize has not run.
 */
package com.pritelor.router

import com.pritelor.core.AppComponent
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.urlmatching.EventURLMatcher
import com.pritelor.router.urlmatching.LegacyURLMatcher
import com.pritelor.router.urlmatching.URLMatcher

/**
 * Initializes the Router for the application.
 */
class RouterComponent: Router, AppComponent {
    companion object Factory {
        fun create(legacyRouter: Router, eventRouter: Router, customRouters: Map<URLMatcher, Router>): Router {
            // Loads the custom routers, then the default routers on top of them.
            val defaultRouters = mapOf<URLMatcher, Router>(
                    LegacyURLMatcher() to legacyRouter,
                    EventURLMatcher() to eventRouter)

            val routers = customRouters.toMutableMap()
            // Defaults are added after the custom routers, so a default entry replaces any custom
            // router whose matcher key is equal.
            routers.putAll(defaultRouters)

            return CompositeRouter(routers.toMap())
        }
    }

    /**
     * Null until initialize assigns it; only this class can set it.
     */
    var router: Router? = null
        private set
    /**
     * Separate builders give the legacy and event routers independent scope lists.
     */
    private val legacyBuilder = RouterBuilder()
    private val eventBuilder = RouterBuilder()

    // Custom routers, keyed by the URL matcher that selects them.
    private val customRouters: MutableMap<URLMatcher, Router> = mutableMapOf()

    override fun initialize() {
        router = create(legacyBuilder.buildLegacyRouter(), eventBuilder.buildEventRouter(), customRouters)
    }

    /**
     * Applies a route.
     */
    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // Route calls made before initialize fail here rather than with a null dereference.
        if (this.router == null) {
            throw IllegalStateException("Calling route before RouterComponent has been initialized.")
        }

        router!!.route(routingContext, handler)
    }

    override fun route(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        if (this.router == null) {
            throw IllegalStateException("Calling route before RouterComponent has been initialized.")
        }

        router!!.route(url, contextData, handler)
    }
}
