/*
 * Defines a typed key-value store over Android SharedPreferences, with default-taking getters and
 * putters for string, int, long, boolean and string-set values. Only getAll has a body, and only
 * the string-set methods declare cryptographic exceptions.
 */
package com.selbero.azimov.interfaces

import android.content.SharedPreferences
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * Preference wrapper for Shared Preferences.
 */
interface Preference {

    /**
     * getAll reads this store directly rather than going through the typed getters below.
     */
    fun getSharedPrefs(): SharedPreferences

    fun getAll(): Map<String, *> {
        return getSharedPrefs().all
    }

    /**
     * The default may be null while the result may not, so an implementation must decide what a
     * null default returns.
     */
    fun getString(key: String, defValue: String?): String

    fun getInt(key: String, defValue: Int): Int

    fun getLong(key: String, defValue: Long): Long

    fun getBoolean(key: String, defValue: Boolean): Boolean

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    fun getStringSet(key: String, defValue: Set<String>): Set<String>

    fun contains(key: String): Boolean

    fun putString(key: String, value: String)

    fun putInt(key: String, value: Int)

    fun putLong(key: String, value: Long)

    fun putBoolean(key: String, value: Boolean)

    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun putStringSet(key: String, values: Set<String>)

    fun remove(key: String)
}
