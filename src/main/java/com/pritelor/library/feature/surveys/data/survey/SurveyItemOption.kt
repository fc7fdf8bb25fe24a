/*
 * One selectable answer, mapped by Gson from the JSON keys id, text and external_id.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.google.gson.annotations.SerializedName

data class SurveyItemOption(
    @SerializedName("id") var id: String?,
    @SerializedName("text") var text: String?,
    @SerializedName("external_id") var externalId: String?
)
