/*
 * Contract for a group: an id and the traits that go with it.
 */
package com.pritelor.analytics2.data

interface Group {
    val id: String
    val traits: Map<String, Any?>
}
