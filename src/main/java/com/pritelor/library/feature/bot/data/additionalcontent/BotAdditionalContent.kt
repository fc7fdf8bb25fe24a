/*
 * Contract for additional content that can turn itself into a JSON object.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONException
import org.json.JSONObject

interface BotAdditionalContent {
    @Throws(JSONException::class)
    fun serialize(): JSONObject
}
