/*
 * Marks survey items that are questions, typed by the answer value.
 */
package com.pritelor.library.feature.surveys.domain

interface SurveyQuestionItemDTO<T> : SurveyItemDTO
