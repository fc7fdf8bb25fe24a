/*
 * Reads recommendation settings from Settings on every property access and caches nothing, so a
 * changed setting takes effect on the next read. Plain values fall back to fixed defaults. The
 * JSON-backed values (sync entries, match criteria and type mapping) are parsed into Kotlin
 * collections, and entries that are missing or malformed are dropped or given a default.
 */
package com.pritelor.library.feature.recommendations.app

import android.text.TextUtils
import com.pritelor.library.feature.recommendations.app.domain.SyncDTO
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class DefaultRecommendationsConfig : RecommendationsConfig {

    /**
     * The setting is in seconds: 300 gives 300000 ms, and an absent setting gives 0.
     */
    override val onNowShowBeforeStartMillis: Long
        get() = TimeUnit.SECONDS.toMillis(Settings.getLong("CONFIG_matches_on_now_show_before_start_offset", 0))

    override val syncDtos: Set<SyncDTO>
        get() {
            // Only entries that are JSON objects with a non-blank source and type become SyncDTOs.
            // Everything else is dropped, and the default empty array yields an empty set.
            val array = Settings.getJsonArrayOrDefault("CONFIG_recommendation_sync", "[]")
            return (0..array.length())
                    .map { array.optJSONObject(it) }
                    .filterNotNull()
                    .map {
                        val source = it.optString("source")
                        val type = it.optString("type")
                        if (source.isNotBlank() && type.isNotBlank()) {
                            // A missing or empty subtype takes the type's value, so
                            // {"source":"s","type":"t"} becomes SyncDTO(s, t, t).
                            val subtype = it.optString("subtype").let {
                                return@let if (TextUtils.isEmpty(it)) {
                                    type
                                } else {
                                    it
                                }
                            }

                            SyncDTO(
                                    source = source,
                                    type = type,
                                    subtype = subtype
                            )
                        } else {
                            null
                        }
                    }
                    .filterNotNull()
                    .toSet()
        }


    override val isRespectingPermissions: Boolean
        get() = Settings.getBoolean("CONFIG_matches_respects_permissions", true)

    override val isAttendeeRowThumbnailShown: Boolean
        get() = Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true)

    override val isOnNowEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_matches_on_now_enabled", false)

    /**
     * An empty array falls back to connection, category and tag, in that order.
     */
    override val matchCriteria: List<String>
        get() = Settings.getJsonArray("CONFIG_match_criteria").let {
            (0 until it.length())
                    .map { index -> it.optString(index) }
                    .filterNotNull()
                    .toList()
                    .let {
                        if (it.isEmpty()) listOf(
                                "connection",
                                "category",
                                "tag"
                        ) else it
                    }
        }

    override val isRandomFillerEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_matches_filler_random", true)

    override val typeMapping: Map<String, String>
        get() {
            // These four pairs are passed as the default object. Whatever object Settings returns
            // is turned into a map from each of its keys to that key's string value.
            val mappings = try {
                JSONObject().apply {
                    put("e:::connection", "phrase")
                    put("e:::tag", "phrase")
                    put("e:::category", "phrase")
                    put("a:::tag", "tag")
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            return Settings.getJsonObjectOrDefault("CONFIG_match_mapping", mappings)
                    .let {
                        it.keys()
                                .asSequence()
                                .map { key -> key to it.optString(key) }
                                .toMap()
                    }
        }

    /**
     * This setting is also in seconds, converted to milliseconds, and defaults to 0.
     */
    override val onNowHideWithTimeRemainingMillis: Long
        get() = TimeUnit.SECONDS.toMillis(Settings.getLong("CONFIG_matches_on_now_hide_with_time_remaining", 0))
}
