/*
 * Describes one drawer section; pinned sections are shown in a separate list.
 */
package com.pritelor.core.navigation.domain

data class NavMenuSection(val id: Int,
                          val title: String,
                          val pinned: Boolean)
