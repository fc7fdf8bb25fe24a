package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import io.reactivex.Flowable

/**
 * Pulls remote surveys and answers, and reports only their failures.
 */
class DefaultUpdateLocalUseCase(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : UpdateRepositoryUseCase {

    /**
     * Emits a SurveyResultDTO.Error for each SurveyResult.Error from loadAllSurveys and each
     * AnswerResult.Error from fetchAnswers, both with the original reason.
     */
    override fun updateFromRemote(): Flowable<SurveyResultDTO.Error> {
        return surveyRepository.loadAllSurveys()
            .b {
                it is SurveyResult.Error
            }
            .a(SurveyResult.Error::class.java)
            .f {
                SurveyResultDTO.Error(it.reason)
            }
            .a(
                answerRepository.fetchAnswers()
                    .b {
                        it is AnswerResult.Error
                    }
                    .a(AnswerResult.Error::class.java)
                    .f {
                        SurveyResultDTO.Error(it.reason)
                    }
            )
    }
}
