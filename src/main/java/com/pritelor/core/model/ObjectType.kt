/*
 * Identifies an object kind by a type string and an optional subtype.
 */
package com.pritelor.core.model

data class ObjectType(val type: String, val subtype: String? = null)
