/*
 * Builds OkHttp clients through a chainable builder that wraps OkHttpClient.Builder. It also holds
 * the JSON media type and the certificate pins shared by the token classes. Each builder method
 * registers one piece, either pinning, app-info headers, a bearer token, a challenge authenticator
 * or token refresh, and returns the same builder. Interceptors run in the order their add methods
 * are called. RefreshTokenInterceptor uses this same builder to make its own inner client.
 */
package com.pritelor.library.http

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.services.SaveProfileCompat
import com.selbero.azimov.util.DebugUtil
import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.OkHttpClient

object EbOkHttp {

    /**
     * Used as the content type for both token request bodies.
     */
    val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * Each host pattern has more than one pin, and a connection to a matching host is accepted
     * when any one of its pins matches the certificate chain.
     */
    val certificatePinner = CertificatePinner.Builder()
            .add("*.pritelor.com", "sha256/xYYztDKDa/zmqMstJNiei+xhUABIQbawJrQP9OhsQhc=")
            .add("*.pritelor.com", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
            .add("*.pritelor.com", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
            .add("*.evba.ca", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
            .add("*.evba.ca", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
            .build()

    class Builder(private val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()) {

        fun pinCertificates(): EbOkHttp.Builder {
            // Debug builds skip pinning, so they can reach hosts whose certificates match none of
            // these pins.
            if (!DebugUtil.isDebug()) {
                clientBuilder.certificatePinner(EbOkHttp.certificatePinner)
            }

            return this
        }

        fun addAppInfoInterceptor(appInfoProvider: AppInfoProvider): EbOkHttp.Builder {
            clientBuilder.addInterceptor(AppInfoInterceptor(appInfoProvider))
            return this
        }

        fun addAccessTokenInterceptor(userManager: UserManager): EbOkHttp.Builder {
            clientBuilder.addInterceptor(AccessTokenInterceptor(userManager))

            return this
        }

        fun setAccessTokenAuthenticator(userManager: UserManager): EbOkHttp.Builder {
            clientBuilder.authenticator(AccessTokenAuthenticator(userManager))

            return this
        }

        // The default base URL and SaveProfileCompat are created again at each call. A fresh
        // AccessTokenInterceptor is made here for the refresh interceptor's retries.
        fun addRefreshTokenInterceptor(userManager: UserManager,
                                       appInfoProvider: AppInfoProvider,
                                       baseUrl: String = EbApiEndpoint.getBaseUrl(),
                                       saveProfileCompat: SaveProfileCompat = SaveProfileCompat()
        ): EbOkHttp.Builder {
            val accessTokenInterceptor = AccessTokenInterceptor(userManager)

            clientBuilder.addInterceptor(
                    RefreshTokenInterceptor(
                            userManager,
                            appInfoProvider,
                            accessTokenInterceptor,
                            baseUrl,
                            saveProfileCompat
                    )
            )

            return this
        }

        fun build(): OkHttpClient {
            return clientBuilder.build()
        }
    }
}
