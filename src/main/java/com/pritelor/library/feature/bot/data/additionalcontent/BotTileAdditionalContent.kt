/*
 * Tile content of type "tile_response": a required title and button, plus an optional image and
 * description. deserializePayload fills the fields from the payload object, and serializePayload
 * writes them back under the same keys. The button reuses the "title" and "url" keys. Equality and
 * hashing cover the type and all four fields.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONException
import org.json.JSONObject

class BotTileAdditionalContent() : BotPayloadAdditionalContent("tile_response") {

    /**
     * Set only by deserializePayload or by the caller; reading either one before that throws
     * UninitializedPropertyAccessException, including from equals, hashCode and serializePayload.
     */
    lateinit var title: String
    lateinit var button: BotTileButton
    var image: BotTileImageContent? = null
    var description: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BotTileAdditionalContent) return false
        if (!super.equals(other)) return false
        if (title != other.title) return false
        if (button != other.button) return false
        if (image != other.image) return false
        if (description != other.description) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + button.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    @Throws(JSONException::class)
    override fun deserializePayload(payload: JSONObject) {
        val imageJSON = payload.optJSONObject("image")
        image = imageJSON?.let { imJSON ->
            val url = imJSON.getString(TILE_URL)
            val accessibilityText = imJSON.getString(TILE_ACCESSIBILITY_TEXT)
            // An unknown displayOptions value falls back to CROPPED, so "center" becomes CENTER
            // but "fit" becomes CROPPED. A missing key still throws JSONException, which this
            // catch does not cover.
            val scaleType = try {
                val scaleType = imJSON.getString(TILE_DISPLAY_OPTIONS)
                BotTileImageContent.ScaleType.valueOf(scaleType.uppercase())
            } catch (e: IllegalArgumentException) {
                BotTileImageContent.ScaleType.CROPPED
            }
            BotTileImageContent(url, scaleType, accessibilityText)
        }

        title = payload.getString(TILE_TITLE)
        // isNull is true both for a missing key and for a JSON null, so either one yields a Kotlin
        // null instead of a string.
        description = if(payload.isNull("description")) null else payload.optString("description", null)

        val buttonJSON = payload.getJSONObject("button")
        val buttonTitle = buttonJSON.getString(TILE_TITLE)
        val buttonUri = buttonJSON.getString(TILE_URL)

        button = BotTileButton(buttonTitle, buttonUri)
    }

    override fun serializePayload(): JSONObject {
        val payload = JSONObject()

        val imageJSON = image?.run {
             JSONObject().apply {
                put(TILE_URL, this@run.url)
                put(TILE_ACCESSIBILITY_TEXT, this@run.accessibilityText)
                put(TILE_DISPLAY_OPTIONS, this@run.scaleType)
            }
        }

        // With no image, imageJSON is null and put removes the "image" key rather than writing a
        // JSON null; the same holds for a null description below.
        payload.put("image", imageJSON)
        payload.put(TILE_TITLE, title)
        payload.put("description", description)

        val buttonJSON = JSONObject().apply {
            put(TILE_TITLE, button.title)
            put(TILE_URL, button.uri)
        }
        payload.put("button", buttonJSON)


        return payload
    }

    companion object {
        private const val TILE_TITLE = "title"
        private const val TILE_URL = "url"
        private const val TILE_ACCESSIBILITY_TEXT = "accessibilityText"
        private const val TILE_DISPLAY_OPTIONS = "displayOptions"
    }

}
