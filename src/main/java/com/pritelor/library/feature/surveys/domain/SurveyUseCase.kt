/*
 * Contract for loading a survey's result from its link and linked objects.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Observable

interface SurveyUseCase {

    fun fetchSurveyResult(
        surveyLink: SurveyLinkDTO,
        linkedObjects: List<LinkedObjectDTO>
    ): Observable<SurveyResultDTO>

}
