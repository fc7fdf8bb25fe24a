/*
 * Produces the headers for proxy calls and attaches them to OkHttp requests as an interceptor, or
 * to ApiRequests before they run. Each getHeaders call draws a fresh UUID, signs "uuid:eventCode",
 * adds the current event account's bearer token and adds a cluster group. Finding the cluster
 * group can block on an event load, and it throws MissingClusterGroupException when none is found.
 */
package com.pritelor.proxy.data

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import com.pritelor.multievent.MEGComponent
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.MathUtil

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.concurrent.ExecutionException

import okhttp3.Interceptor
import okhttp3.Response

class ProxyHeaderInterceptor(
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val megComponent: MEGComponent,
    private val uuidProvider: () -> String = {
        UUID.randomUUID().toString()
    }
) : Interceptor, ApiRequestInterceptor {

    // Headers are appended with addHeader, so existing headers of the same name stay, and
    // exceptions from getHeaders leave the chain.
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        getHeaders().forEach { builder.addHeader(it.key, it.value) }

        return chain.proceed(builder.build())
    }

    @Throws(MissingClusterGroupException::class, InterruptedException::class, ExecutionException::class)
    override fun addHeaders(apiRequest: ApiRequest) {
        getHeaders().forEach { apiRequest.addHeader(it.key, it.value) }
    }

    // Because the UUID is new on every call, the UUID and signature headers differ per request.
    // The cluster group is loaded last, and its exceptions propagate before any map is built.
    @Throws(MissingClusterGroupException::class, InterruptedException::class, ExecutionException::class)
    fun getHeaders(): Map<String, String> {
        val uuid = uuidProvider()
        val eventCode = appInfoProvider.getAppInfo().eventCode
        val token = userManager.currentEventBaseAccount?.token
        val clusterGroup = loadClusterGroup()

        return mapOf(
            HEADER_UUID to uuid,
            HEADER_AUTH to computeHmac(uuid, eventCode),
            HEADER_TOKEN to "Bearer $token",
            HEADER_CLUSTER_GROUP to clusterGroup
        )
    }

    // The app info's cluster group is used when it is non-empty. Otherwise the thread blocks on
    // the first event from the use case (true), or on a refresh when that fails (false if the
    // refresh also errors). On true the cluster group is read again from app info. A null or empty
    // result throws MissingClusterGroupException.
    @Throws(MissingClusterGroupException::class, InterruptedException::class, ExecutionException::class)
    private fun loadClusterGroup(): String {
        val clusterGroup = appInfoProvider.getAppInfo().clusterGroup.takeIf { !it.isNullOrEmpty() }
            ?: megComponent.createEventUseCase().getEvents().firstOrError().map { true }.onErrorResumeNext {
                megComponent.createEventUseCase().refresh().onErrorReturnItem(false)
            }
                .toFuture()
                .get()
                .takeIf { it }?.let { appInfoProvider.getAppInfo().clusterGroup }

        return clusterGroup?.takeIf { it.isNotEmpty() } ?: throw MissingClusterGroupException()
    }

    // Signs "uuid:eventCode" with HMAC_KEY using HmacSHA256. A rejected algorithm or key is only
    // logged, and an empty string is returned.
    private fun computeHmac(uuid: String, eventCode: String): String {
        var key = ""
        try {
            key = MathUtil.hmac(HMAC_KEY, "$uuid:$eventCode", EB_PROXY_HMAC_ALGO)
        } catch (e: NoSuchAlgorithmException) {
            Log.verbose("ProxyHeaderInterceptor", "Error generating HMAC key: ${e.message}")
        } catch (e: InvalidKeyException) {
            Log.verbose("ProxyHeaderInterceptor", "Error generating HMAC key: ${e.message}")
        }

        return key
    }

    companion object {

        private const val EB_PROXY_HMAC_ALGO = "HmacSHA256"
        private const val HEADER_UUID = "X-UUID"
        private const val HEADER_AUTH = "X-EB-Authorization"
        private const val HEADER_TOKEN = "X-EB-Token"
        private const val HEADER_CLUSTER_GROUP = "X-EB-cluster-group"

        private const val HMAC_KEY = "PROXY_HMAC_KEY_PLACEHOLDER"
    }
}
