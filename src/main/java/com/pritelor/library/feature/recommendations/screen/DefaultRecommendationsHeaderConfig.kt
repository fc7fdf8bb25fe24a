/*
 * Resolves the banner header shown on the recommendations screen for a given type key. The title
 * comes from a semantics setting. getHeaderViewModel reads a JSON mapping from type keys to image,
 * text and visibility, falling back to a built-in mapping, then turns the entry for the key into a
 * BannerHeaderViewModel.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel
import com.pritelor.library.util.trimIndentToSingleLine
import com.urbanairship.json.JsonException
import com.selbero.azimov.Settings
import org.json.JSONObject

class DefaultRecommendationsHeaderConfig : RecommendationsHeaderConfig {
    override val title: String
        get() = Settings.getStringFromResource("SEMANTICS_matches_instructions_title", R.string.SEMANTICS_matches_instructions_title)

    override fun getHeaderViewModel(key: String?): BannerHeaderViewModel? {
        // A null key returns null without reading any settings.
        if (key == null) {
            return null
        }

        // Get header info from the banner mapping setting
        val defaultMapping =
            try {
                // The built-in mapping marks the "e", "et_exhibitor" and "et_demo" entries as
                // hidden with empty image and text, so those types get a hidden banner unless the
                // setting overrides them.
                JSONObject(
                    """
                {
                    "e": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_exhibitor": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_demo": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    }
                }
            """.trimIndentToSingleLine(),
                )
            } catch (e: JsonException) {
                JSONObject()
            }

        val jsonResult: JSONObject =
            Settings.getJsonObjectOrDefault(
                "CONFIG_recommendation_header_mapping",
                defaultMapping,
            )

        // A key that is absent, or mapped to a non-object, yields null. Within an entry, missing
        // strings become empty and a missing "hidden" means visible.
        return jsonResult.optJSONObject(key)
            ?.let {
                val imageUrl = it.optString("image_url")
                val headerText = it.optString("header_text")
                val isHidden = it.optBoolean("hidden", false)

                BannerHeaderViewModel(
                    title = headerText,
                    imageUrl = imageUrl,
                    isHidden = isHidden,
                )
            }
    }
}
