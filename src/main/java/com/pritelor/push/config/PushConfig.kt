package com.pritelor.push.config

/**
 * Push settings: whether push and geo push are set up, and the texts of the push screens.
 */
interface PushConfig {

    /** Whether push is turned on and its app key and secret are set. */
    fun hasAirmailCredentials(): Boolean

    /** Whether location-based push is turned on. */
    fun isGeoPushEnabled(): Boolean

    fun getGeoPushMinSeconds(): Long

    fun getGeoPushMinDistance(): Float

    fun getGeoPushAccuracy(): String

    val richPushEmptyTitle: String

    val richPushErrorTitle: String

    val richPushDetailErrorTitle: String

    val richPushDetailErrorSubtitle: String
}
