package com.pritelor.library.feature.surveys.data

/**
 * Data type for linking an answer to something. e.g. a Survey to a session
 */
data class LinkedObject(val type: String, val id: String)
