/*
 * Stamps every outgoing request with X-EB headers describing the device, platform, app build and
 * event. The values are read from the provider again on each request, so they reflect its current
 * state.
 */
package com.pritelor.library.http

import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class AppInfoInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()
        val appInfo = appInfoProvider.appInfo

        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values.
        requestBuilder.addHeader("X-EB-DeviceID", appInfo.deviceId)
        requestBuilder.addHeader("X-EB-Platform", "Android")
        requestBuilder.addHeader("X-EB-PlatformVersion", appInfo.platformVersion)
        requestBuilder.addHeader("X-EB-Device", appInfo.device)
        requestBuilder.addHeader("X-EB-AppID", appInfo.packageId)
        requestBuilder.addHeader("X-EB-ProductVersion", appInfo.productVersion)
        requestBuilder.addHeader("X-EB-Build", appInfo.build.toString())
        // Nullable fields are sent as empty strings, so every one of these headers is always
        // present.
        requestBuilder.addHeader("X-EB-cluster-group", appInfo.clusterGroup ?: "")
        requestBuilder.addHeader("X-EB-CID", appInfo.appCode)
        requestBuilder.addHeader("X-EB-event-code", appInfo.eventCode ?: "")
        requestBuilder.addHeader("X-EB-PID", appInfo.eventCode ?: "")
        requestBuilder.addHeader("X-EB-Schedule", appInfo.scheduleVersion.toString())
        requestBuilder.addHeader("X-EB-Attendees", appInfo.attendeeVersion ?: "")

        return chain.proceed(requestBuilder.build())
    }
}
