/*
 * Response body for answer sync as parsed by Gson. msg and error_code sit beside an optional data
 * block, which holds the new data version and the stored surveys.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.google.gson.annotations.SerializedName

internal data class AnswersSyncResponse(
    @SerializedName("msg") var msg: String?,
    @SerializedName("error_code") var errorCode: String?,
    @SerializedName("data") var data: Data?
) {

    data class Data(
        @SerializedName("data_version") var dataVersion: String,
        @SerializedName("surveys") var surveys: List<Survey>
    ) {

        data class Survey(
            @SerializedName("id") var id: String,
            @SerializedName("is_submitted") var submitted: Boolean,
            @SerializedName("links") var links: List<Link>,
            @SerializedName("questions") var questions: List<Answer<*>>
        ) {

            /**
             * Link uses the same object_id and object_type keys as the request's LinkedObject, so
             * a link read here can be sent back unchanged.
             */
            data class Link(
                @SerializedName("object_id") var id: String,
                @SerializedName("object_type") var type: String
            )
        }
    }
}
