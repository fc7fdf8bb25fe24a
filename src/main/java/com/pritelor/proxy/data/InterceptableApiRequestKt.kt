/*
 * Lets any ApiRequest report an interceptor failure; requests that are not InterceptableApiRequest
 * always give null.
 */
@file:JvmName("InterceptableApiRequestKt")

package com.pritelor.proxy.data

import com.selbero.azimov.services.ApiRequest

fun ApiRequest.getInterceptorException(): Exception? =
    if (this is InterceptableApiRequest) this.getInterceptorException() else null
