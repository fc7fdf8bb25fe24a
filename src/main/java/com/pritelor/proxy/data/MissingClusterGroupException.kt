/*
 * Thrown when no non-empty cluster group can be found for the proxy headers.
 */
package com.pritelor.proxy.data

class MissingClusterGroupException constructor(
    message: String? = null,
    reason: Throwable? = null
    ) : Exception(message, reason)
