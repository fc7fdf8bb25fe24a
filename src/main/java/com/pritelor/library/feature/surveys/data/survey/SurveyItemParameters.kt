/*
 * Gson shape of rating parameters: min and max stay raw JSON objects, while default and increment
 * are plain integers.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SurveyItemParameters(
    @SerializedName("max") var max: JsonObject?,
    @SerializedName("min") var min: JsonObject?,
    @SerializedName("default") var default: Int?,
    @SerializedName("increment") var increment: Int?
)
