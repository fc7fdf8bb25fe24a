package com.pritelor.core.model

import org.json.JSONArray
import org.json.JSONObject

/*
 * Class that holds information on a navigable screen
 * */
data class ScreenItem(
    val path: String,
    val title: String?,
    val analytics: String?,
    val uniqueParams: JSONObject?,
    val analyticsDisabled: Boolean,
    val uriParams: String?,
    val tabs: JSONArray?
)
