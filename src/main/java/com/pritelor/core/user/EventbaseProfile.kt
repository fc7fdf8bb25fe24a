/*
 * Holds a user profile, filled either field by field or from JSON. The JSON constructor accepts
 * two shapes: "user" then "profile" then "data", or "data" at the top level. Either way names and
 * picture URLs come from "data", profileName is built from the first and last names, and each
 * entry of "data" that getString can read is copied into rawData.
 */
package com.pritelor.core.user

import org.json.JSONException
import org.json.JSONObject

open class EventbaseProfile : Profile {
    override var firstName: String? = null
    override var lastName: String? = null
    override var profileName: String? = null
    override var pictureUrl: String? = null
    override var pictureBigUrl: String? = null
    override var email: String? = null
    override var active: Boolean? = null
    override var rawData: Map<String, String>? = null
    override var displayType: String? = null

    constructor(
        firstName: String?,
        lastName: String?,
        profileName: String?,
        pictureUrl: String?,
        pictureBigUrl: String?,
        email: String?,
        active: Boolean?,
        displayType: String?
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.profileName = profileName
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
        rawData = null
        this.active = active
        this.displayType = displayType
    }

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) {

        val dataJson: JSONObject

        // email, active and display_type are only read when the profile
        // is nested under "user"; otherwise "data" sits at the top level
        val topLevelUserJson = jsonObject.optJSONObject("user")
        if (topLevelUserJson != null) {
            val userProfileJson = topLevelUserJson.getJSONObject("profile")
            dataJson = userProfileJson.getJSONObject("data")

            this.email = userProfileJson.optString("email")
            this.active = userProfileJson.optInt("active", 0) == 1
            // In the nested shape a missing "active" reads as 0 and so false, a missing display
            // type becomes "a" and a missing email an empty string; in the flat shape all three
            // stay null.
            this.displayType = userProfileJson.optString("display_type", "a")
        } else {
            dataJson = jsonObject.getJSONObject("data")
        }

        firstName = readOptionalString(dataJson, "first_name")
        lastName = readOptionalString(dataJson, "last_name")

        pictureUrl = readOptionalString(dataJson, "picture_url")
        pictureBigUrl = readOptionalString(dataJson, "picture_big_url")

        // For example first name "Ann" with no last name gives "Ann", both present gives "Ann
        // Lee", and neither leaves profileName null.
        profileName = if (firstName == null && lastName == null) {
            null
        } else if (firstName == null) {
            lastName
        } else if (lastName == null) {
            firstName
        } else {
            "$firstName $lastName"
        }

        val keys = dataJson.keys()
        val map = mutableMapOf<String, String>()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                // A value getString rejects is left out of rawData instead of failing the
                // constructor.
                val value = dataJson.getString(key)
                map.put(key, value)
            } catch (e: JSONException) {
            }
        }

        rawData = map
    }

    private fun readOptionalString(optionalString: JSONObject, name: String): String? {
        return try {
            // An explicit JSON null and a missing key both yield null, which the profileName
            // choice relies on.
            if (optionalString.isNull(name)) null else optionalString.getString(name)
        } catch (e: JSONException) {
            // Do not do anything about it, just return null
            null
        }
    }
}
