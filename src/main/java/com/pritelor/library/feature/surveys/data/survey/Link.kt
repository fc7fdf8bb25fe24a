/*
 * Ties a survey to an object, identified by its id and type, with an active flag.
 */
package com.pritelor.library.feature.surveys.data.survey

data class Link(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String,
    val objectType: String
)
