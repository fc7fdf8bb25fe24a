/*
 * Routes a URL or routing context through an ordered list of scopes. The first scope whose
 * matchContext returns a Matched context has its pipeline run on the io scheduler. Each context
 * the pipeline emits goes to processPipedContext, which passes failed or cancelled contexts
 * straight on and otherwise runs the stored Route's action on the main thread. Unparseable URLs,
 * reused contexts and unmatched routes come back to the handler as failed contexts, so the handler
 * can run on an io thread or on the main thread.
 */
package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.data.routing
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException

/**
 * This is the default (base) implementation of the router which will supply the overall functionality
 * of routing to different @See Scope instances.
 */
class DefaultRouter(private val scopes: List<Scope>): Router {
    companion object {
        /**
         * Placeholder URL for the failed context that is built when the input string cannot be
         * parsed as a URI.
         */
        private val errorUri = URI("app://error")
    }

    override fun route(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri: URI
        try {
            uri = URI(url)
        }
        catch (ex: URISyntaxException) {
            handler(RoutingContext(url = errorUri,
                    state = RoutingState.Failed(IllegalArgumentException("Invalid url"))))
            return
        }
        route(RoutingContext(url = uri, data = contextData), handler)
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {

        // A context that is already Finished or Failed is rejected instead of being routed again.
        if (routingContext.state == RoutingState.Finished) {
            handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-finished context")))
            return
        }

        if (routingContext.state is RoutingState.Failed) {
            handler(routingContext.failed(InvalidRoutingContextStateException("Attempted to route with already-failed context")))
            return
        }

        // Scopes are tried in list order. A Failed match means the scope does not apply and the
        // next one is tried; any state other than Failed or Matched ends routing at once.
        for (scope in scopes) {
            val context = scope.matchContext(routingContext)
            when (context.state) {
                is RoutingState.Failed -> continue
                is RoutingState.Matched -> {
                    // The pipe can emit several contexts, so the handler can be called once for
                    // each of them.
                    val pipedContext = applyScope(scope, context)
                    // Pipeline errors become a failed copy of the matched context; a Throwable
                    // that is not an Exception is wrapped in a RuntimeException.
                    pipedContext.subscribeOn(Schedulers.io())
                            .subscribe(Consumer { pipe ->
                                processPipedContext(pipe, handler)
                            }, Consumer { err ->
                                handler(context.failed(err as? Exception ?: RuntimeException(err)))
                            })
                    return
                }
                else -> {
                    handler(context.failed(InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")))
                    return
                }
            }
        }

        handler(routingContext.failed(RouteMatchNotFoundException("could not find matching route")))
    }

    private fun processPipedContext(context: RoutingContext, function: (RoutingContext) -> Unit) {
        when (context.state) {
            is RoutingState.Failed -> function(context)
            RoutingState.Cancelled -> function(context)
            else -> {
                // A context that is neither Failed nor Cancelled must carry a Route under the
                // route key, and that Route's action is run here.
                if (!context.data.containsKey("route") || context.data["route"] == null || context.data["route"] !is Route) {
                    throw AssertionError("expected route in RouterContext object")
                }

                val route = context.data["route"] as Route

                // Route the action to the main thread.
                Util.runOnMainThread(Runnable {
                    function(route.action(context.routing()).finished())
                })
            }
        }
    }

    private fun applyScope(scope: Scope, context: RoutingContext): Observable<RoutingContext> {
        return Observable.just(context).let { context ->
            scope.pipe(context)
        }
    }
}
