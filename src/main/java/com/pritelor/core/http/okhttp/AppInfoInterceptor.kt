/*
 * An OkHttp interceptor that adds device, app and event identification headers to each request
 * passing through it. The values come from the provider's current AppInfo, and the rewritten
 * request goes on down the chain.
 */
package com.pritelor.core.http.okhttp

import com.pritelor.core.model.AppInfoProvider
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AppInfoInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val newBuilder = chain.request().newBuilder()
        // Fetched on every request, so the headers reflect what the provider returns at that
        // moment.
        val appInfo = appInfoProvider.getAppInfo()

        newBuilder.addHeader("X-EB-DeviceID", appInfo.deviceId)
        newBuilder.addHeader("X-EB-Platform", "Android")
        newBuilder.addHeader("X-EB-PlatformVersion", appInfo.platformVersion)
        newBuilder.addHeader("X-EB-Device", appInfo.device)
        newBuilder.addHeader("X-EB-AppID", appInfo.packageId)
        newBuilder.addHeader("X-EB-ProductVersion", appInfo.productVersion)
        newBuilder.addHeader("X-EB-Build", appInfo.build.toString())
        newBuilder.addHeader("X-EB-cluster-group", appInfo.clusterGroupOrDefault)

        newBuilder.addHeader("X-EB-CID", appInfo.appCode)
        // A null value is sent as an empty header, not left out. addHeader appends, so a
        // same-named header already on the request stays alongside it.
        newBuilder.addHeader("X-EB-event-code", appInfo.eventCode ?: "")
        newBuilder.addHeader("X-EB-PID", appInfo.eventCode ?: "")
        newBuilder.addHeader("X-EB-Schedule", appInfo.scheduleVersion.toString())
        newBuilder.addHeader("X-EB-Attendees", appInfo.attendeeVersion ?: "")

        return chain.proceed(newBuilder.build())
    }
}
