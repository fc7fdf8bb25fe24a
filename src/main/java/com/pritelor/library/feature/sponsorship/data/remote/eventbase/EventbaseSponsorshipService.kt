/*
 * Requests the event's sponsorship data over HTTP and maps the JSON reply into a SponsorshipData
 * model that carries an expiry time. The URL is the configured base plus a "sponsorships" segment
 * and the app's event code. The call runs blocking on the IO dispatcher and fails with IOException
 * on a non-success status or a missing body. The configuration and each asset with its images are
 * copied across, then stamped with an expiry taken from the response's Cache-Control max-age.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import com.google.gson.Gson
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Fetches the current event's sponsorships from the sponsorship service at
 * [SponsorshipConfig.serviceBaseUrl]. The data expires when the response's max-age runs out, or at
 * once without one.
 */
class EventbaseSponsorshipService(
    private val appInfoProvider: AppInfoProvider,
    private val config: SponsorshipConfig,
    private val client: OkHttpClient = OkHttpClient()
) : SponsorshipService {

    /**
     * The IO dispatcher is needed because execute() blocks the calling thread until the reply
     * arrives.
     */
    override suspend fun fetchSponsorship(): SponsorshipData = withContext(Dispatchers.IO) {
        // HttpUrl.get throws IllegalArgumentException when the configured base is not a valid http
        // or https URL.
        val url = HttpUrl.get(config.serviceBaseUrl).newBuilder()
            .addPathSegment("sponsorships")
            .addQueryParameter("event_code", appInfoProvider.appInfo.eventCode)
            .build()
        // use closes the response, and so its body, even when parsing or mapping throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException("Sponsorship request failed: ${response.code()}")
            }
            val data = Gson().fromJson(body.charStream(), EventbaseSponsorshipResponse::class.java).data
            // OkHttp reports -1 when max-age is absent, and coercing that to 0 makes the expiry
            // the current time. For example, max-age=300 adds 300000 ms to now.
            val maxAge = TimeUnit.SECONDS.toMillis(response.cacheControl().maxAgeSeconds().coerceAtLeast(0).toLong())
            SponsorshipData(
                SponsorshipData.Config(data.configuration.displayInterval),
                data.assets.map { asset ->
                    SponsorshipData.Asset(
                        asset.images.map { SponsorshipData.Asset.Image(it.url, it.width, it.height) },
                        asset.altText,
                        asset.altTextColor,
                        asset.link,
                        asset.color
                    )
                },
                System.currentTimeMillis() + maxAge
            )
        }
    }
}
