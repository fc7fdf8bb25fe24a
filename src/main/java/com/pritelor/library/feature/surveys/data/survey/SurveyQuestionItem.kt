/*
 * Marker type shared by the text and true/false question items.
 */
package com.pritelor.library.feature.surveys.data.survey

interface SurveyQuestionItem : SurveyItem
