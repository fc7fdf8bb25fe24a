package com.pritelor.auth.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Send login email request.
 */
data class EBSendLoginEmailRequest(
    @SerializedName("event_code") private var event: String? = null,
    @SerializedName("email") private var email: String? = null
)
