package com.pritelor.proxy.data

import android.content.Context

import com.selbero.azimov.services.ApiRequest

class InterceptableApiRequest(
    context: Context,
    uri: String,
    private val apiRequestInterceptor: ApiRequestInterceptor
) :
    ApiRequest(context, uri) {

    private var exception: Exception? = null

    // a failing interceptor stops the request; its exception is kept for the caller
    override fun runRequest(): Boolean {
        try {
            apiRequestInterceptor.addHeaders(this)
        } catch (e: Exception) {
            exception = e
            return false
        }
        // Reached only after every header was added.
        return super.runRequest()
    }

    /**
     * Null unless the interceptor threw during runRequest.
     */
    fun getInterceptorException(): Exception? {
        return exception
    }
}
