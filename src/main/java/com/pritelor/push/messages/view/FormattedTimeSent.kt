package com.pritelor.push.messages.view

/**
 * Visible text and its spoken form, taken from separate resources.
 */
data class FormattedTimeSent(
    /** The text to be displayed to the user */
    val text: String,
    /** Content description ready to be accessible */
    val contentDescription: String
)
