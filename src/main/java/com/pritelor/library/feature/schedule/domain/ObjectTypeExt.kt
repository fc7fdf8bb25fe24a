package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectType

/**
 * ObjectType keys for sessions, session categories and venue categories.
 */
@Suppress("MemberVisibilityCanPrivate")
val SESSION_TYPE = ObjectType("session")
@Suppress("MemberVisibilityCanPrivate")
val SESSION_CATEGORY_TYPE = ObjectType("session_category")
@Suppress("MemberVisibilityCanPrivate")
val VENUE_CATEGORY_TYPE = ObjectType("venue_category")
