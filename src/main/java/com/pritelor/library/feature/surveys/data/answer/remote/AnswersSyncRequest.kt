/*
 * Request body for answer sync, naming the JSON fields Gson writes. Each survey carries its links
 * and its answers, and each answer is an Answer<*> of the kind AnswerJsonTypeAdapter turns into
 * the id/answer shape.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.google.gson.annotations.SerializedName

internal data class AnswersSyncRequest(
    @SerializedName("data_version") val dataVersion: String?,
    @SerializedName("surveys") val surveys: List<Survey>
) {

    data class Survey(
        @SerializedName("id") val id: String,
        @SerializedName("links") val linkedObjects: List<LinkedObject>,
        @SerializedName("questions") val questions: List<Answer<*>>
    ) {
        data class LinkedObject(
            @SerializedName("object_id") val id: String,
            @SerializedName("object_type") val type: String
        )
    }
}
