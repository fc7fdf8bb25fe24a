/*
 * Adds headers to an ApiRequest before it runs; InterceptableApiRequest stops the request when
 * this throws.
 */
package com.pritelor.proxy.data

import com.selbero.azimov.services.ApiRequest

import java.util.concurrent.ExecutionException

interface ApiRequestInterceptor {

    @Throws(MissingClusterGroupException::class, InterruptedException::class, ExecutionException::class)
    fun addHeaders(apiRequest: ApiRequest)
}
