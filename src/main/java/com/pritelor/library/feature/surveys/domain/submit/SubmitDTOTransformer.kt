/*
 * Builds a submit DTO whose flag copies answer.submitted, or false for a null answer. An
 * overriding subclass may return null, and the submit use case then keeps the request.
 */
package com.pritelor.library.feature.surveys.domain.submit

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

open class SubmitDTOTransformer {

    open fun transform(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        answer: SurveyAnswer?
    ) : SubmitDTO? {
        return SubmitDTO(
            surveyId = surveyId,
            linkedObjects = linkedObjects,
            submitted = answer?.submitted ?: false
        )
    }
}
