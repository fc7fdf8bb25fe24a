/*
 * Declares a Retrofit endpoint that fetches a theme as a Single of the raw Response.
 */
package com.pritelor.api

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ThemeServiceV1Api {

    /**
     * The If-None-Match hash lets the server answer 304 Not Modified rather than resend an
     * unchanged theme.
     */
    @GET("v1/{cluster}/{appcode}/{event}/{feature}")
    fun getTheme(
            @Path("cluster") cluster: String,
            @Path("appcode") appCode: String,
            @Path("event") event: String,
            @Path("feature") feature: String,
            @Header("If-None-Match") versionHash: String
    ): Single<Response<Any>>

}
