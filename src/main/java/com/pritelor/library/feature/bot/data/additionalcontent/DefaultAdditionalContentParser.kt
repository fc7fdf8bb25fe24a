/*
 * Converts lists of bot additional content to and from a JSON array string. Each item serializes
 * itself into one array element. On the way back, each element's "type" field picks which content
 * class to create, and that instance then fills itself from the element. Null input gives null,
 * and any JSONException makes the whole call return null rather than a partial list.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DefaultAdditionalContentParser : BotAdditionalContentParser {

    override fun serializeContents(contents: List<BotAdditionalContent>?): String? {
        return try {
            contents?.let {
                val jsonContent = JSONArray().apply {
                    it.map { it.serialize() }.forEach {
                        put(it)
                    }
                }
                jsonContent.toString()
            }
        } catch (e: JSONException) {
            null
        }
    }

    override fun deserializeContents(json: String?): List<BotAdditionalContent>? {
        return try {
            json?.let {
                // An element that is not an object, or that has no "type" string, throws and nulls
                // the whole result, while an element with an unknown type is only dropped.
                val contents = JSONArray(json)

                (0 until contents.length())
                        .map { contents.getJSONObject(it) }
                        .mapNotNull { parseContent(it) }
            }
        } catch (e: JSONException) {
            null
        }
    }

    private fun parseContent(jsonObject: JSONObject): BotAdditionalContent? {
        val type = jsonObject.getString("type")

        val content: BotPayloadAdditionalContent? = when (type) {
            "tile_response" -> BotTileAdditionalContent()
            "suggestion_buttons" -> BotSuggestionAdditionalContent()
            "quick_reply" -> BotQuickReplyContent()
            else -> null
        }

        // The instance is filled in place, so the returned object is the one chosen above.
        content?.deserialize(jsonObject)

        return content
    }
}
