/*
 * Refreshes the local survey and answer repositories and reports only their failures as
 * SurveyResultDTO.Error values. Survey loading runs first, and concatWith subscribes to the answer
 * fetch only after that completes. Successful results are filtered out, so a run with no failures
 * completes without emitting anything.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import io.reactivex.Flowable

class DefaultUpdateLocalUseCase(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : UpdateRepositoryUseCase {

    override fun updateRepository(): Flowable<SurveyResultDTO.Error> {
        return surveyRepository.loadAllSurveys()
            .filter {
                it is SurveyResult.Error
            }
            .ofType(SurveyResult.Error::class.java)
            .map {
                SurveyResultDTO.Error(it.reason)
            }
            .concatWith(
                answerRepository.fetchAnswers()
                    .filter {
                        it is AnswerResult.Error
                    }
                    .ofType(AnswerResult.Error::class.java)
                    .map {
                        SurveyResultDTO.Error(it.reason)
                    }
            )
    }
}
