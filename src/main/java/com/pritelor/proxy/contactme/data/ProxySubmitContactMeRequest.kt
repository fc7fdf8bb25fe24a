/*
 * Top-level Gson body for a contact-me submit: the SSO id, the SSO token and the nested data
 * object, all optional.
 */
package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

data class ProxySubmitContactMeRequest(
    @SerializedName("sso_id")
    private val ssoId: String? = null,
    @SerializedName("sso_token")
    private val ssoToken: String? = null,
    @SerializedName("data")
    private val data: ProxyContactMeData? = null
)
