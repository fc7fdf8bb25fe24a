/*
 * Contract for turning one linked object into a stream of survey results, both successes and
 * errors.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import io.reactivex.Observable

interface RelatedSurveysUseCase {
    fun getSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO>
}
