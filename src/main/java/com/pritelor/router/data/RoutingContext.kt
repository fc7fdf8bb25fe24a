/*
 * Immutable routing record: each state change builds a new context that keeps the url and path,
 * merges data updates and links back to the context before it, forming a history chain.
 */
package com.pritelor.router.data

import java.net.URI

open class RoutingContext(
        val url: URI,
        path: String? = null,
        val state: RoutingState = RoutingState.Started,
        val data: Map<String, Any?> = emptyMap(),
        val previousContext: RoutingContext? = null
) {
    /**
     * Falls back to the URL's path when no explicit path is passed.
     */
    val path: String = path ?: this.url.path

    /**
     * Keeps state and previousContext, so this changes data without adding a link to the chain.
     */
    fun withUpdates(updates: Map<String, Any?>): RoutingContext = RoutingContext(this.url, this.path, this.state, mergeData(this.data, updates), this.previousContext)

    /**
     * Successor constructor whose given context becomes previousContext; for example, data {a=1}
     * with updates {a=null, b=2} gives {b=2}.
     */
    constructor(routingContext: RoutingContext, state: RoutingState, updates: Map<String, Any?>? = null) : this(
            routingContext.url,
            routingContext.path,
            state,
            mergeData(routingContext.data, updates),
            routingContext)

    companion object {
        // A null value in the updates removes that key from the data.
        private fun mergeData(current: Map<String, Any?>, maybeUpdates: Map<String, Any?>?) = maybeUpdates?.let {
            // Returns current itself when updates are null; otherwise it edits a copy, so the
            // earlier context's map stays unchanged.
            current.toMutableMap().apply {
                it.forEach { (k, maybeV) ->
                    maybeV?.let { this[k] = it } ?: this.remove(k)
                }
            }.toMap()
        } ?: current
    }
}
