/*
 * Builds proxy URLs from ProxyConfig and creates InterceptableApiRequests, each with a new
 * ProxyHeaderInterceptor. The other dependencies default to app components that are looked up when
 * the factory is constructed, and @JvmOverloads lets Java callers pass only the config.
 */
package com.pritelor.proxy.data

import android.content.Context
import android.net.Uri

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.multievent.MEGComponent
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.Controller

class ProxyAPIRequestFactory @JvmOverloads constructor(
    private val config: ProxyConfig,
    private val context: Context = Controller.getAppContext(),
    private val appInfoProvider: AppInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java),
    private val userManager: UserManager = Product.getInstance().getAppComponent(UserManager::class.java),
    private val megComponent: MEGComponent = Product.getInstance().getAppComponent(MEGComponent::class.java)
) {

    fun createRequest(endpoint: ProxyEndpoint): InterceptableApiRequest =
        InterceptableApiRequest(
            context, buildUrl(endpoint, appInfoProvider.getAppInfo().eventCode),
            ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
        )

    fun buildUrl(endpoint: ProxyEndpoint, eventCode: String, extraPath: String? = null): String {
        val host = config.getHost()
        return if (host.isNullOrEmpty()) {
            // no host configured, so no URL
            ""
        } else {
            val code = config.getEventCode()?.takeIf { it.isNotEmpty() } ?: eventCode
            val builder = Uri.parse(host).buildUpon()
                .appendPath(config.getVersion())
                .appendPath(endpoint.method)
                .appendPath(code)
            if (!extraPath.isNullOrEmpty()) {
                builder.appendPath(extraPath)
            }
            builder.build().toString()
        }
    }
}
