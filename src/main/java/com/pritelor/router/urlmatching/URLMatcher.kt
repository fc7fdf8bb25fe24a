package com.pritelor.router.urlmatching

import java.net.URI

/**
 * Parses uri and extracts any parameters that can be specified in the uri
 */
interface URLMatcher {
    /**
     * Left empty so extensions can be declared on URLMatcher.Companion.
     */
    companion object {}

    /**
     * Does any matching for the uri. Returns [URLMatcherResult] with all relevant
     * parameters parsed from the uri.
     */
    fun match(url: URI): URLMatcherResult
}
