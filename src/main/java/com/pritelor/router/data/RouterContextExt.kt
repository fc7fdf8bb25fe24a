/*
 * Extension helpers that build a successor RoutingContext in a new state, with the receiver as
 * previousContext, and record stage or cancellation details in its data.
 */
package com.pritelor.router.data

fun RoutingContext.piping(stageName: String) = RoutingContext(this, RoutingState.Piping, hashMapOf("pipelineStage" to stageName))

fun RoutingContext.failed(e: Throwable? = null) = RoutingContext(this, RoutingState.Failed(e))

fun RoutingContext.cancelled(withReason: String) = RoutingContext(this, RoutingState.Cancelled, hashMapOf("cancellationReason" to withReason))

/**
 * Passing null for pipelineStage removes that key, so this clears the stage that piping recorded.
 */
fun RoutingContext.routing() = RoutingContext(this, RoutingState.Routing, hashMapOf("pipelineStage" to null))

/**
 * A Failed context comes back unchanged, so finishing keeps its error.
 */
fun RoutingContext.finished() = when (state) {
    is RoutingState.Failed -> this
    else -> RoutingContext(this, RoutingState.Finished)
}
