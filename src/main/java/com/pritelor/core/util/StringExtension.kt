package com.pritelor.core.util

import org.json.JSONException
import org.json.JSONObject

/**
 * Create a [JSONObject] from the receiver. If the receiver is not parsable as [JSONObject] the
 * result will be an empty [JSONObject]
 */
fun String.toJSONObject(): JSONObject {
  return try {
    JSONObject(this)
  } catch (e: JSONException) {
    JSONObject()
  }
}
