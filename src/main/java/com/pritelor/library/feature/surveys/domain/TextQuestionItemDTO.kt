/*
 * Holds a free-text survey question with its id, title and string answer.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TextQuestionItemDTO(
    override val id: String,
    override val title: String,
    val answer: AnswerDTO<String>
) : SurveyQuestionItemDTO<String>
