/*
 * Maps between wire and domain models: response surveys become SurveyAnswer with their links
 * turned into LinkedObject, and SurveyAnswer becomes a request survey. The answer list is passed
 * along as is.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer

internal fun AnswersSyncResponse.Data.Survey.toSurveyAnswer(): SurveyAnswer {
    val list = links.map { it.toLinkedObject() }
    return SurveyAnswer(id, list, submitted, questions)
}

internal fun AnswersSyncResponse.Data.Survey.Link.toLinkedObject(): LinkedObject {
    return LinkedObject(type, id)
}

internal fun SurveyAnswer.toAnswerRequestSurvey(): AnswersSyncRequest.Survey {
    val list = linkedObjects.map { it.toAnswerRequestLinkedObject() }
    return AnswersSyncRequest.Survey(surveyId, list, answers)
}

internal fun LinkedObject.toAnswerRequestLinkedObject(): AnswersSyncRequest.Survey.LinkedObject {
    // The argument order is the reverse of LinkedObject(type, id) above, because the request type
    // takes the id first.
    return AnswersSyncRequest.Survey.LinkedObject(id, type)
}
