/*
 * An analytics event: a name plus its properties, whose values may be null.
 */
package com.pritelor.analytics2.data

data class Event(
    val name: String,
    val properties: Map<String, Any?>
)
