/*
 * A reference to a linked object, given as a type string and an id.
 */
package com.pritelor.library.feature.surveys.view.model

data class LinkedObjectViewModel(
    val type: String,
    val id: String
)
