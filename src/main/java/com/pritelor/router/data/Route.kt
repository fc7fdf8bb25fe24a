/*
 * Binds a path and description to a synchronous RoutingContext-to-RoutingContext action.
 */
package com.pritelor.router.data

data class Route(
        val path: String,
        val description: String,
        val action: (RoutingContext) -> RoutingContext
)
