/*
 * Gson model of the survey sync response, nesting data, surveys, items and links, with snake_case
 * keys mapped through SerializedName. The shown converters read only data, and they keep options
 * and parameters as raw JSON trees.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SurveysSyncResponse(
    @SerializedName("msg") private val msg: String?,
    @SerializedName("data") val data: Data?,
    @SerializedName("error_code") private val errorCode: String?
) {
    /**
     * dataVersion is stamped onto every converted Survey and is also returned in Success.version.
     */
    data class Data(
        @SerializedName("data_version") val dataVersion: String?,
        @SerializedName("surveys") val surveys: List<Survey>
    ) {
        /**
         * id becomes the surveyId of every item and link under this survey, and isVisible is
         * copied as is into Survey.visible.
         */
        data class Survey(
            @SerializedName("id") val id: String,
            @SerializedName("name") val name: String?,
            @SerializedName("type") val type: String?,
            @SerializedName("external_id") val externalId: String?,
            @SerializedName("is_deleted") val isDeleted: Boolean,
            @SerializedName("is_visible") val isVisible: Boolean,
            @SerializedName("link_type") val linkType: String?,
            @SerializedName("link_parent") val linkParent: String?,
            @SerializedName("items") val items: List<Item>,
            @SerializedName("links") val links: List<Link>
        ) {
            /**
             * options and parameters stay untyped JSON, so their shape is decided downstream after
             * toSurveyItem stores them as strings.
             */
            data class Item(
                @SerializedName("id") val id: String,
                @SerializedName("text") val text: String?,
                @SerializedName("type") val type: String?,
                @SerializedName("question_type") val questionType: String?,
                @SerializedName("is_required") private val isRequired: Boolean,
                @SerializedName("is_deleted") val isDeleted: Boolean,
                @SerializedName("external_id") val externalId: String?,
                @SerializedName("options") val options: JsonArray?,
                @SerializedName("parameters") val parameters: JsonObject?
            )

            /**
             * objectId and objectType fall back to empty strings in toLink, and isDeleted is
             * inverted into active.
             */
            data class Link(
                @SerializedName("id") val id: String,
                @SerializedName("object_id") val objectId: String?,
                @SerializedName("object_type") val objectType: String?,
                @SerializedName("is_deleted") val isDeleted: Boolean
            )
        }
    }
}
