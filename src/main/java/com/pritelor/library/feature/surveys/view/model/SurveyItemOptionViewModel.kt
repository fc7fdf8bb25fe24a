/*
 * One selectable option of a survey item: an id and its display text.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyItemOptionViewModel(
    val id: String,
    val text: String
)
