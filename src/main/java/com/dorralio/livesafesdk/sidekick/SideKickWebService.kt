package com.dorralio.livesafesdk.sidekick

import android.content.Context
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter
import com.dorralio.livesafesdk.utils.AnalyticsUtils
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal class SideKickWebService(val context: Context) {

    private val sideKickService = ZensaRixRestAdapter()
            .build(context).create(SideKickService::class.java)

    fun submit(feature : ZensaRixFeature,
               orgId : Int? = null,
               userId : Int,
               isAppInstalled : Boolean = false): Single<Deeplink> {

        // The organization id sent is the given one, or the SDK's current one when none is given.
        val organizationId = orgId ?: ZensaRixSDK.getInstance().organizationId
        val request = SidekickRequest(userId, organizationId, feature.feature.str, isAppInstalled)

        // Tracked when the request is built, even if the Single is never subscribed or the call
        // fails.
        AnalyticsUtils.trackEvent(null, AnalyticsUtils.UI, "Sidekick_createLink", feature.feature.str)
        // Network work runs on an IO thread; results and errors are delivered on the main thread.
        return sideKickService.submit(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    /**
     * Retrofit interface for accessing rest service
     */
    private interface SideKickService {
        /**
         * Path is relative to the base URL that ZensaRixRestAdapter configures.
         */
        @POST("sidekick/deeplinks")
        fun submit(@Body sidekickRequest: SidekickRequest): Single<Deeplink>
    }
}
