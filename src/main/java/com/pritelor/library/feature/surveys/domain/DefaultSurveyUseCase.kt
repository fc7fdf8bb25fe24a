/*
 * Loads the surveys attached to a link and turns each into a SurveyDTO carrying its items and the
 * saved answers for the given linked objects. fetchSurveyResult maps the link DTO to a SurveyLink,
 * asks the survey repository, and routes each SurveyResult either to handleSuccess or handleError.
 * handleSuccess walks the surveys one at a time, reading their answers through mapAnswers, which
 * takes the first stored SurveyAnswer and hands each survey item with its matching answer to the
 * transformer. The surveys are gathered into one SurveyResultDTO.Success list, while a repository
 * error becomes a single SurveyResultDTO.Error.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import org.reactivestreams.Publisher

class DefaultSurveyUseCase(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository,
    private val transformer: SurveyItemDTOTransformer
) : SurveyUseCase {
    override fun fetchSurveyResult(
        surveyLinkDTO: SurveyLinkDTO,
        linkedObjectDTOs: List<LinkedObjectDTO>
    ): Observable<SurveyResultDTO> {
        // A null linkedObject on the DTO stays null; otherwise its type and id are copied into a
        // data-layer LinkedObject.
        val surveyLink = SurveyLink(
            linkType = surveyLinkDTO.linkType,
            surveyType = surveyLinkDTO.surveyType,
            linkedObject = surveyLinkDTO.linkedObject?.let { lo ->
                LinkedObject(lo.type, lo.id)
            },
            linkParent = surveyLinkDTO.linkParent
        )
        return surveyRepository.loadSurveysForLink(surveyLink)
            .toObservable()
            .flatMap {
                // Each SurveyResult the repository emits yields its own SurveyResultDTO, so
                // several repository emissions produce several results.
                when(it) {
                    is SurveyResult.Success -> handleSuccess(it, linkedObjectDTOs)
                    is SurveyResult.Error -> handleError(it)
                }
            }
    }

    /**
     * concatMap subscribes to one survey's answers at a time, so the collected list keeps the
     * surveys' order; toList emits only after every answer stream completes.
     */
    private fun handleSuccess(success: SurveyResult.Success, linkedObjectDTOs: List<LinkedObjectDTO>): Observable<SurveyResultDTO> =
        Flowable.fromIterable(success.surveys)
            .concatMap { survey ->
                answerRepository.getAnswers(survey.id, linkedObjectDTOs.map { LinkedObject(it.type, it.id) })
                    .compose(mapAnswers(survey, linkedObjectDTOs))
            }
            .toList()
            .toObservable()
            .map { list -> SurveyResultDTO.Success(list) }

    private fun mapAnswers(survey: Survey, linkedObjectDTOs: List<LinkedObjectDTO>): FlowableTransformer<AnswerResult, SurveyDTO> =
        FlowableTransformer { answerResultFlowable ->
            answerResultFlowable
                .filter { it is AnswerResult.Success }
                .ofType(AnswerResult.Success::class.java)
                .flatMap { Flowable.fromIterable(it.surveyAnswers) }
                .first(SurveyAnswer(survey.id, linkedObjectDTOs.map { LinkedObject(it.type, it.id) }, false, emptyList()))
                .toFlowable()
                .flatMap { answer ->
                    Flowable.fromIterable(answer.answers)
                        .toMap { it.surveyItemId }
                        .toFlowable()
                        // Fallback publisher; it never emits
                        .switchIfEmpty(Publisher<Map<String, Answer<*>>> { mapOf<String, Answer<*>>() })
                        .map { answerMap ->
                            survey.items.mapNotNull {
                                // Answers are matched to items by surveyItemId; items the
                                // transformer maps to null are dropped by mapNotNull.
                                transformer.toSurveyItemDTO(
                                    survey.id,
                                    linkedObjectDTOs,
                                    it,
                                    answerMap[it.id]
                                )
                            }
                        }
                        .map { items ->
                            SurveyDTO(
                                id = survey.id,
                                title = survey.title,
                                submitDTO = SubmitDTO(survey.id, linkedObjectDTOs, answer.submitted),
                                items = items
                            )
                        }
                }
        }

    private fun handleError(error: SurveyResult.Error): Observable<SurveyResultDTO> =
        Observable.just(SurveyResultDTO.Error(error.reason))
}
