/*
 * Groups two messageless singleton exceptions, usable as fixed, identity-comparable failure
 * causes.
 */
package com.pritelor.router.error

object PipelineStageFailureCause {
    object EventDoesNotExist : Exception()

    object EventIsNotActive : Exception()
}
