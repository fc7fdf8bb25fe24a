package com.pritelor.router.urlmatching

/**
 * Represents the result of a match, with the data extracted from the uri
 */
data class URLMatcherResult(
        val matched: Boolean,
        val params: Map<String, Any>)
