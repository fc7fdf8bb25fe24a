/*
 * Dispatches routing requests across child routers keyed by URL matchers. The string overload
 * parses the URL and delegates to the context overload. That overload tries each matcher and
 * either forwards to the matching router or reports a failure through the same handler.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.error.RouteMatchNotFoundException
import com.pritelor.router.urlmatching.URLMatcher
import java.net.URI
import java.net.URISyntaxException

/**
 * Hands a context to the router of the first matcher, in insertion order, that matches its url;
 * the matcher's params are added to the context's data.
 */
class CompositeRouter(private val routers: Map<URLMatcher, Router>) : Router {

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // When two matchers accept the same URL, the one met first wins and later ones are never
        // asked.
        for ((matcher, router) in routers) {
            val result = matcher.match(routingContext.url)
            if (result.matched) {
                router.route(routingContext.withUpdates(result.params), handler)
                return
            }
        }
        // This is reached only when no matcher accepts the URL; the handler is still called, with
        // a failed context.
        handler(routingContext.failed(RouteMatchNotFoundException("no router matches ${routingContext.url}")))
    }

    override fun route(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri = try {
            URI(url)
        } catch (ex: URISyntaxException) {
            // A malformed URL yields an error context instead of a thrown exception, so the caller
            // always hears back through the handler. The caller's contextData is not carried into
            // it.
            handler(RoutingContext(URI("app://error"), state = RoutingState.Failed(IllegalArgumentException("Invalid url"))))
            return
        }
        route(RoutingContext(url = uri, data = contextData), handler)
    }
}
