/*
 * Converts the Gson sync objects into Link, RawSurveyItem and Survey models. toSurvey builds a raw
 * item for each entry, passes each through SurveyItemTransformer and keeps only the items it
 * accepts. Nullable text fields default to empty strings, and is_deleted flags are inverted into
 * active.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.RawSurveyItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.google.gson.Gson

/**
 * One shared Gson instance, used here only to turn the option and parameter JSON trees back into
 * strings.
 */
private val gson = Gson()

fun SurveysSyncResponse.Data.Survey.Link.toLink(surveyId: String): Link {
    return Link(
        id = id,
        surveyId = surveyId,
        active = !isDeleted,
        objectId = objectId.orEmpty(),
        objectType = objectType.orEmpty()
    )
}

fun SurveysSyncResponse.Data.Survey.toSurvey(
    version: String?,
    surveyItemTransformer: SurveyItemTransformer
): Survey {
    val surveyId = id
    // Position is the item's index in the response and is assigned before filtering. With three
    // items where the transformer drops the second, the remaining items keep positions 0 and 2.
    val rawItems = items.mapIndexed { index, item -> item.toSurveyItem(index, surveyId) }
    val transformedItems = rawItems.mapNotNull { surveyItemTransformer.toSurveyItem(it) }.toList()

    return Survey(
        id = surveyId,
        title = name.orEmpty(),
        active = !isDeleted,
        externalId = externalId,
        version = version.orEmpty(),
        type = type.orEmpty(),
        linkType = linkType.orEmpty(),
        linkParent = linkParent,
        visible = isVisible,
        items = transformedItems
    )
}

fun SurveysSyncResponse.Data.Survey.Item.toSurveyItem(
    position: Int,
    surveyId: String
): RawSurveyItem {
    return RawSurveyItem(
        id = id,
        title = text.orEmpty(),
        type = type.orEmpty(),
        questionType = questionType,
        active = !isDeleted,
        position = position,
        externalId = externalId,
        surveyId = surveyId,
        options = gson.toJson(options),
        parameters = gson.toJson(parameters)
    )
}
