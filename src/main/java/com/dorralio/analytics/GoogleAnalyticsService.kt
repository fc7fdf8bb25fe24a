package com.dorralio.analytics

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap
import rx.Observable

/**
 * Google Analytics' Measurement Protocol: one hit a call, its parameters in the query.
 */
interface GoogleAnalyticsService {
    @GET("collect")
    fun sendAnalytics(@QueryMap params: Map<String, String>): Observable<ResponseBody>
}
