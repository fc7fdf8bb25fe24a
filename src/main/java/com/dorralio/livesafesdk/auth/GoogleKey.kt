/*
 * Exposes a static API key read from the SDK's string resources, falling back to an empty string
 * when getInstance() or its context is null.
 */
package com.dorralio.livesafesdk.auth

import com.dorralio.livesafesdk.R
import com.dorralio.livesafesdk.base.ZensaRixSDK

class GoogleKey {

    companion object {
        // read from resources on every access
        @JvmStatic
        val apiKey: String
            get() {
                return ZensaRixSDK.getInstance()?.context?.getString(R.string.GOOGLE_API_KEY) ?: ""
            }
    }
}
