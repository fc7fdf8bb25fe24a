/*
 * Closed set of routing phases, in which only Failed carries data: an error that may be null.
 */
package com.pritelor.router.data

sealed class RoutingState {
    object Started : RoutingState()
    object Matched : RoutingState()
    object Piping : RoutingState()
    object Routing : RoutingState()
    object Cancelled : RoutingState()
    object Finished : RoutingState()
    data class Failed(val error: Throwable?) : RoutingState()
}
