package com.pritelor.router.urlmatching

import android.net.Uri
import java.net.URI

/**
 * Parses uri and extracts any parameters that can be specified in the uri
 */
open class EventURLMatcher : URLMatcher {
    override fun match(url: URI): URLMatcherResult {
        val uri = Uri.parse(url.toString())
        val isLegacyEventLink = uri.host == "event" && uri.pathSegments.size > 1
        val map = mutableMapOf<String, Any>(
                "baseURL" to url,
                "appCode" to url.scheme
        )
        if (isLegacyEventLink) {
            map.run {
                val eventCode = uri.pathSegments[0]
                put("eventCode", eventCode)
                put("rawPath", url.toASCIIString().substringAfter("//event/$eventCode"))
                if (url.query != null) {
                    val params = uri.queryParameterNames
                            .filterNot { it.contains('?') }
                            .associateWith {
                                // More than one value means the parameter occurs at least twice, so all
                                // values are kept as a list.
                                if (uri.getQueryParameters(it).size > 1) {
                                    uri.getQueryParameters(it)
                                } else {
                                    uri.getQueryParameter(it) ?: ""
                                }
                            }
                    putAll(params)
                }
            }
        }

        // baseURL and appCode are present even when the link did not match.
        return URLMatcherResult(isLegacyEventLink, map.toMap())
    }
}
