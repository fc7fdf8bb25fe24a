/*
 * Base for additional content made of a list of text buttons. The buttons are stored in the
 * payload under "buttons", as objects that each hold a "button_text". The parent calls
 * serializePayload and deserializePayload inside its type-and-payload envelope, so a list survives
 * a round trip unchanged. Equality adds the button list to the parent's type check.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BotButtonAdditionalContent(type: String, buttons: List<BotButton>) : BotPayloadAdditionalContent(type) {

    var buttons = buttons
        private set

    @Throws(JSONException::class)
    override fun serializePayload(): JSONObject {
        val json = JSONObject()

        val buttonDataArray = JSONArray()
        buttons.map { it.text }
            .map { JSONObject().put(BUTTON_TEXT, it) }
            .forEach { buttonDataArray.put(it) }
        json.put(BUTTONS, buttonDataArray)

        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BotButtonAdditionalContent) return false
        if (!super.equals(other)) return false
        return buttons == other.buttons
    }

    override fun hashCode(): Int = 31 * super.hashCode() + buttons.hashCode()

    @Throws(JSONException::class)
    override fun deserializePayload(payload: JSONObject) {
        val buttonsJSONArray = payload.getJSONArray(BUTTONS)
        val parsedButtons = (0 until buttonsJSONArray.length())
            .asSequence()
            .map { buttonsJSONArray.getJSONObject(it) }
            .map { it.getString(BUTTON_TEXT) }
            .map { BotButton(it) }
            .toList()

        // The list is assigned only after every entry has parsed, so a JSONException above leaves
        // the previous buttons in place.
        buttons = parsedButtons
    }

    companion object {
        private const val BUTTONS = "buttons"
        private const val BUTTON_TEXT = "button_text"
    }

}
