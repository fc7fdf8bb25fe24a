/*
 * Folds a stream of AnswerResult values through the given accumulator, starting from an empty
 * Success, and emits only the final folded value; an empty upstream therefore yields that empty
 * Success.
 */
package com.pritelor.library.feature.surveys.data.answer

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.functions.BiFunction

internal class CombineSurveyAnswerSuccess(
        private val accumulator: BiFunction<AnswerResult, AnswerResult, AnswerResult>
) : FlowableTransformer<AnswerResult, AnswerResult> {
    override fun apply(upstream: Flowable<AnswerResult>): Flowable<AnswerResult> {
        return upstream
                .scan(AnswerResult.Success(listOf()), accumulator)
                .lastElement()
                .toFlowable()
    }
}
