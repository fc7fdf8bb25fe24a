/*
 * Turns a URI into a match result plus a parameter map. The map holds the original URI, its
 * scheme, its full ASCII text and any query parameters.
 */
package com.pritelor.router.urlmatching

import android.net.Uri
import java.net.URI

/**
 * Parses uri and extracts any parameters that can be specified in the uri
 */
open class LegacyURLMatcher : URLMatcher {
    override fun match(url: URI): URLMatcherResult {
        // The result is a match only when the URI has no host.
        val isLegacyEventLink = url.host == null

        val map = mutableMapOf<String, Any>(
                "baseURL" to url,
                "appCode" to url.scheme,
                "rawPath" to url.toASCIIString()
        )
        if (url.query != null) {
            val uri = Uri.parse(url.toASCIIString())
            val params = uri.queryParameterNames
                    .filterNot { it.contains('?') }
                    .associateWith {
                        // Duplicates are found by counting "name=" pieces of the raw query. For
                        // example, "a=1&a=2" gives 2, so a keeps the list ["1","2"], while "a=1"
                        // keeps the single "1".
                        if (url.query.split('&').count { p -> p.startsWith("$it=") } > 1) {
                            uri.getQueryParameters(it)
                        } else {
                            uri.getQueryParameter(it) ?: ""
                        }
                    }
            // A query parameter named "baseURL", "appCode" or "rawPath" overwrites that base
            // entry.
            map.putAll(params)
        }

        return URLMatcherResult(isLegacyEventLink, map.toMap())
    }
}
