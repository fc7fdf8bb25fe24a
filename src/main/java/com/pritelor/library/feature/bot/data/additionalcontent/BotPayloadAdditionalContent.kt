/*
 * Envelope shared by payload content: serialize writes {"type": type, "payload": ...}, and
 * deserialize checks the type and then passes the inner object to the subclass. Subclasses fill in
 * only the payload halves, and serialize is final so the envelope stays fixed.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONException
import org.json.JSONObject

abstract class BotPayloadAdditionalContent(private val type: String) : BotAdditionalContent {

    @Throws(JSONException::class)
    fun deserialize(data: JSONObject) {
        val type = data.optString("type")
        // A wrong type throws IllegalArgumentException, not JSONException, before any payload is
        // read.
        if (type != this.type) {
            throw IllegalArgumentException("Only type '${this.type}' is supported")
        }

        val payload = data.getJSONObject("payload")
        deserializePayload(payload)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BotPayloadAdditionalContent) return false
        return type == other.type
    }

    override fun hashCode(): Int = this.type.hashCode()

    @Throws(JSONException::class)
    final override fun serialize(): JSONObject {
        val json = JSONObject()
        json.put("type", type)
        json.put("payload", serializePayload())
        return json
    }

    @Throws(JSONException::class)
    abstract fun serializePayload(): JSONObject

    @Throws(JSONException::class)
    abstract fun deserializePayload(payload: JSONObject)

}
