package com.pritelor.router

import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.piping
import io.reactivex.Observable

/**
 * Runs its stages in order on each context. A context that a stage has failed, cancelled or
 * finished skips the stages after it.
 */
class DefaultPipeline(val description: String, private val stages: List<PipelineStage>) : Pipeline {

    override fun pipe(observable: Observable<RoutingContext>): Observable<RoutingContext> =
        stages.fold(observable) { contexts, stage ->
            contexts.flatMap { context ->
                if (context.state is RoutingState.Failed || context.state == RoutingState.Cancelled
                    || context.state == RoutingState.Finished) {
                    Observable.just(context)
                } else {
                    stage.action(context.piping(stage.name))
                }
            }
        }
}
