/*
 * Holds a true/false survey question with its id, title, selectable options and string answer.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TrueFalseQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    val answer: AnswerDTO<String>
) : SurveyQuestionItemDTO<String>
