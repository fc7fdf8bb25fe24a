/*
 * Builds survey links for a type and linked object; DefaultRelatedSurveysUseCase concatenates each
 * factory's links in order.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable

interface SurveyLinkFactory {
    fun buildSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO>
}
