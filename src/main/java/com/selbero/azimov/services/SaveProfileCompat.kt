/*
 * Adapts an OkHttp response to SyncLoginRequest.processResponse, which expects a
 * HttpURLConnection. The body is parsed as JSON and passed on with a wrapper that answers header
 * lookups from the OkHttp response.
 */
package com.selbero.azimov.services

import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

open class SaveProfileCompat {

    /**
     * Results reported through this listener are dropped.
     */
    private val syncLoginRequest = SyncLoginRequest(object : SyncLoginRequest.OnSyncLoginRequest {
        override fun onResult(success: Boolean, code: Int) {
        }

        override fun onError() {
        }
    })

    @Throws(IOException::class)
    fun syncProfile(username: String?, response: Response) {
        // Reading the body consumes it, so the response cannot be read again. A null body or
        // invalid JSON leaves nothing processed.
        val content = response.body()?.string()
        if (content != null) {
            try {
                val jObj = JSONObject(content)
                syncLoginRequest.processResponse(jObj, username, HttpURLConnectionCompat(response))
            } catch (e: JSONException) {//ignored
            }
        }
    }

    /**
     * Only getHeaderField reflects the real response; connect and disconnect do nothing, so no
     * network traffic happens.
     */
    private class HttpURLConnectionCompat(private val response: Response) : HttpURLConnection(response.request().url().url()) {
        override fun getHeaderField(name: String): String? {
            return response.header(name)
        }

        override fun connect() {

        }

        override fun disconnect() {

        }

        override fun usingProxy(): Boolean {
            return false
        }
    }

}
