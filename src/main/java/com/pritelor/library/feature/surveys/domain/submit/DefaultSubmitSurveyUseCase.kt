/*
 * Submits a survey's answers after a repository update. Any items the update emits become Errors
 * and stop the submit. Only when the update emits nothing are the stored answers loaded, saved
 * again and turned into a Success through the transformer.
 */
package com.pritelor.library.feature.surveys.domain.submit

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase
import io.reactivex.Observable

class DefaultSubmitSurveyUseCase(
    private val updateLocalUseCase: UpdateRepositoryUseCase,
    private val answerRepository: AnswerRepository,
    private val submitDTOTransformer: SubmitDTOTransformer
) : SubmitSurveyUseCase {

    override fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResultDTO> {
        // Linked objects are mapped field by field to the data layer's type. The chain is only
        // assembled here and runs later through switchIfEmpty.
        val submit = answerRepository.getAnswers(
            submitSurveyDTO.surveyId,
            submitSurveyDTO.linkedObjects.map { LinkedObject(it.type, it.id) }
        ).toObservable()
            .map {
                // A Success with no answers is turned into an Error, so an empty list is never
                // passed on to be saved.
                if (it is AnswerResult.Success && it.surveyAnswers.isEmpty())
                    AnswerResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
                else
                    it
            }
            .flatMap {
                when (it) {
                    is AnswerResult.Success -> {
                        // Only the first save emission is used; if the save completes without
                        // emitting, no result is produced.
                        answerRepository.saveSurveyAnswers(it.surveyAnswers)
                            .firstElement()
                            .map { saveAnswersResult ->
                                when (saveAnswersResult) {
                                    is AnswerResult.Success -> buildSuccessResult(saveAnswersResult, submitSurveyDTO)
                                    is AnswerResult.Error -> SubmitResultDTO.Error(saveAnswersResult.reason)
                                }
                            }
                            .toObservable()
                    }
                    is AnswerResult.Error -> Observable.just(SubmitResultDTO.Error(it.reason))
                }
            }

        // Update items are collected into a list first, so an empty list yields an empty stream
        // and falls through to the submit chain.
        return updateLocalUseCase.updateRepository()
                .toList()
                .toObservable()
                .flatMap {
                    Observable.fromIterable(it).map<SubmitResultDTO> {
                        SubmitResultDTO.Error(it.reason)
                    }
                }
                .switchIfEmpty(submit)
    }

    private fun buildSuccessResult(
        success: AnswerResult.Success,
        submitSurveyDTO: SubmitDTO
    ): SubmitResultDTO.Success {
        // The survey id given to the transformer comes from the first saved answer, not the
        // request. A null transform falls back to the request DTO.
        val saveAnswersResult = success.surveyAnswers.firstOrNull()
        return if (saveAnswersResult == null) {
            SubmitResultDTO.Success(
                submitSurveyDTO = submitSurveyDTO
            )
        } else {
            SubmitResultDTO.Success(
                submitSurveyDTO = submitDTOTransformer.transform(
                    surveyId = saveAnswersResult.surveyId,
                    linkedObjects = submitSurveyDTO.linkedObjects,
                    answer = saveAnswersResult
                ) ?: submitSurveyDTO
            )
        }
    }
}
