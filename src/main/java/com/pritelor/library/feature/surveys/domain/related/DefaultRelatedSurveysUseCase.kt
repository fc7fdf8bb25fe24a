/*
 * Collects every survey related to a linked object. The link factories build links in turn, and
 * each link is fetched one at a time. The shared results are then split into one combined Success
 * plus any Errors.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.pritelor.library.feature.surveys.domain.SurveyUseCase
import io.reactivex.Observable

class DefaultRelatedSurveysUseCase(
    private val surveyUseCase: SurveyUseCase,
    vararg surveyLinkFactories: SurveyLinkFactory = arrayOf(
        DirectSurveyLinkFactory(),
        CategorySurveyLinkFactory(),
        AllSurveyLinkFactory()
    )
) : RelatedSurveysUseCase {

    private val surveyLinkFactoryStream = Observable.fromArray(*surveyLinkFactories)

    override fun getSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO> {
        val surveyType = linkedObjectDTO.type
        // Unknown types throw here, when getSurveys is called, before any stream is built.
        when (surveyType) {
            "entity", "event", "session" -> {
            }
            else -> throw IllegalArgumentException("Unknown survey type ${linkedObjectDTO.type}")
        }

        // autoConnect(2) waits until both branches of the merge subscribe, so the links are built
        // and fetched only once.
        val allSurveysStream = surveyLinkFactoryStream.concatMap { factory ->
            factory.buildSurveyLinks(surveyType, linkedObjectDTO)
        }
            .concatMap { link ->
                surveyUseCase.fetchSurveyResult(link, listOf(linkedObjectDTO))
            }
            .publish()
            .autoConnect(2)

        // toList waits for completion, so Errors arrive first. With successes of 2 and 1 surveys
        // the final Success holds 3, and with no successes it is an empty Success.
        return Observable.merge(
                allSurveysStream.filter { it is SurveyResultDTO.Success }
                    .cast(SurveyResultDTO.Success::class.java)
                    .concatMap { Observable.fromIterable(it.surveys) }
                    .toList()
                    .toObservable()
                    .map {
                        SurveyResultDTO.Success(it)
                    },
                allSurveysStream.filter { it is SurveyResultDTO.Error }
        )
    }
}
