/*
 * Retrofit contract that POSTs a contact-me request as a JSON body to v1/contact_me/{event_code},
 * relative to the client's base URL, and emits the response as an untyped Observable.
 */
package com.pritelor.proxy.contactme

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ProxyContactMeApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("v1/contact_me/{event_code}")
    fun submitContactMe(
        @Body request: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String
    ): Observable<Any>
}
