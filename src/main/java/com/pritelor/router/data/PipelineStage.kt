/*
 * Names a step whose action turns a RoutingContext into an Observable of contexts.
 */
package com.pritelor.router.data

import io.reactivex.Observable

data class PipelineStage(
        val name: String,
        val action: (RoutingContext) -> Observable<RoutingContext>
)
