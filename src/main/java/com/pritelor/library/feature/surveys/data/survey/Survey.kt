/*
 * Survey metadata, link fields and visibility flag, together with the list of its items.
 */
package com.pritelor.library.feature.surveys.data.survey

data class Survey (
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String,
    val linkType: String,
    val linkParent: String?,
    val visible: Boolean,
    val items: List<SurveyItem>
)
