package com.pritelor.core.navigation.util

import android.net.Uri

/**
 * Helper class to read query parameters from menu links.
 */
object MenuLinkQueryUtil {

    // Prefix a scheme so that the link is parsed as a hierarchical URI.
    private fun toPrefixedUri(uri: Uri): Uri {
        return Uri.parse("abc://" + uri.toString())
    }

    /**
     * A repeated parameter name keeps only its first value, and a null value becomes an empty
     * string.
     */
    fun getQueryParameters(uri: Uri): Map<String, String> {
        val prependedUri = toPrefixedUri(uri)
        return if (!prependedUri.isOpaque) {
            prependedUri.queryParameterNames.associateWith { name -> prependedUri.getQueryParameter(name) ?: "" }
        } else {
            emptyMap()
        }
    }

    /**
     * Returns null when the link has no parameter of that name.
     */
    fun getQueryParameter(uri: Uri, parameterName: String): String? {
        val prependedUri = toPrefixedUri(uri)
        return if (!prependedUri.isOpaque) {
            prependedUri.getQueryParameter(parameterName)
        } else {
            null
        }
    }
}
