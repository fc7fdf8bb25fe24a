/*
 * Produces exactly one link per request, with the first field fixed at "entity" whatever the
 * requested type, and passes the requested type and linked object through unchanged.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable

class DirectSurveyLinkFactory : SurveyLinkFactory {
    override fun buildSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> = Observable.just(
        SurveyLinkDTO(
            "entity",
            surveyType,
            linkedObjectDTO
        )
    )

}
