/*
 * Contract for whether surveys are enabled and their server's base URL.
 */
package com.pritelor.library.feature.surveys

interface SurveyConfig {
    fun isEnabled(): Boolean
    fun getBaseUrl(): String
}
