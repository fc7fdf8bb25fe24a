/*
 * Wraps an OkHttpClient.Builder in a fluent builder. Before the client is built, it can add
 * certificate pins from the app's SSL pinning registry and the app-info header interceptor. Each
 * configuring method changes the shared clientBuilder and returns this, so calls chain and must
 * come before build().
 */
package com.pritelor.core.http.okhttp

import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Prefs
import com.pritelor.core.model.Product
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

class EbOkHttp {
    /**
     * A builder that contains useful methods for configuring [OkHttpClient] objects.
     */
    class Builder(
        /**
         * A builder object for configuring [OkHttpClient]'s parameters.
         */
        private val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
    ) {
        fun pinCertificates(pinBuilder: CertificatePinner.Builder = CertificatePinner.Builder()): Builder {
            val prefs = Prefs.getInstance()

            // When the prefs disable pinning, the passed pinBuilder goes unused and the client
            // keeps whatever pinner the wrapped builder already had.
            if (!prefs.isSslPinningDisabled) {
                val pinned = Product.getInstance().getAppComponent(SSLPinningRegistry::class.java).getPins()

                pinned.forEach { config ->
                    pinBuilder.add(config.hostname, *config.hashes)
                }

                clientBuilder.certificatePinner(pinBuilder.build())
            }

            return this
        }

        fun addAppInfoInterceptor(appInfoProvider: AppInfoProvider): Builder {
            clientBuilder.addInterceptor(AppInfoInterceptor(appInfoProvider))

            return this
        }

        fun build(): OkHttpClient {
            return clientBuilder.build()
        }
    }
}
