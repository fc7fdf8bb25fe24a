/*
 * Declares shared ObjectType constants for sessions, session categories and venue categories, each
 * built from a fixed type string.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectType

@Suppress("MemberVisibilityCanPrivate")
val sessionType = ObjectType("session")
@Suppress("MemberVisibilityCanPrivate")
val sessionCategoryType = ObjectType("session_category")
@Suppress("MemberVisibilityCanPrivate")
val venueCategoryType = ObjectType("venue_category")
