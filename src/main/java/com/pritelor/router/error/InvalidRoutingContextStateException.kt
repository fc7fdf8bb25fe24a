/*
 * Exception with a required message and optional cause, both compared in equality.
 */
package com.pritelor.router.error

data class InvalidRoutingContextStateException(override val message: String, override val cause: Throwable? = null) : Exception(message, cause)
