/*
 * Merges two AnswerResult values so that the first Error seen wins and two Successes join their
 * answer lists in order. Used as a fold, Success([a]), Success([b]), Error(e) gives Success([a,
 * b]) and then Error(e), which no later Success can replace.
 */
package com.pritelor.library.feature.surveys.data.answer

import io.reactivex.functions.BiFunction

/**
 * Used with [CombineSurveyAnswerSuccess] to collect the results into a single
 * AnswerResult.Success or a single AnswerResult.Error
 */
internal class CombineSurveyAnswerSuccessAccumulator :
    BiFunction<AnswerResult, AnswerResult, AnswerResult> {
    override fun apply(first: AnswerResult, second: AnswerResult): AnswerResult {
        return when {
            first is AnswerResult.Error -> first
            second is AnswerResult.Error -> second
            first is AnswerResult.Success && second is AnswerResult.Success -> {
                val answers: MutableList<SurveyAnswer> = mutableListOf()
                answers.addAll(first.surveyAnswers)
                answers.addAll(second.surveyAnswers)
                AnswerResult.Success(answers)
            }
            else -> AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
        }
    }

    companion object {
        val instance = CombineSurveyAnswerSuccessAccumulator()
    }
}
