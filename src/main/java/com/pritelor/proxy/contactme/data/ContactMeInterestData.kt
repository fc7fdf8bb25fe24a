/*
 * Gson body part whose one optional field is serialized as "message".
 */
package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

data class ContactMeInterestData(
    @SerializedName("message")
    private val contactMeReason: String? = null
)
