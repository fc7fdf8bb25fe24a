/*
 * An empty marker type; SurveyQuestionItemViewModel extends it, so question view models count as
 * survey items.
 */
package com.pritelor.library.feature.surveys.view.model

interface SurveyItemViewModel
