/*
 * Gson payload nested under "data" in the contact-me request: object id, subtype and an optional
 * interest message.
 */
package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

data class ProxyContactMeData(
    @SerializedName("object_id")
    private val objectId: String? = null,
    @SerializedName("subtype")
    private val subtype: String? = null,
    @SerializedName("interest")
    private val interestdata: ContactMeInterestData? = null
)
