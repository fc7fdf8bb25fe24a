/*
 * Reads an ApiRequest's interceptor failure: a MissingClusterGroupException shows the alert dialog
 * and is returned, and any other result returns null.
 */
@file:JvmName("MissingClusterGroupExceptionKt")

package com.pritelor.proxy.data

import com.pritelor.proxy.ProxyHelper
import com.selbero.azimov.services.ApiRequest

fun ApiRequest.handleMissingClusterGroupException() = getInterceptorException()?.let {
    if (it is MissingClusterGroupException) {
        ProxyHelper().showAlertDialog()
        it
    } else {
        null
    }
}
