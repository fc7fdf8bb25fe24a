/*
 * Sets and removes key-value attributes on a crash reporter, one string key at a time.
 */
package com.pritelor.library.feature.logging

interface CrashReporter {
    fun setAttribute(key: String, value: Any)
    fun clearAttribute(key: String)
}
