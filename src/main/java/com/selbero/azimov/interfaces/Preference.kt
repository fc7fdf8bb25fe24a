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
     * getAll2 reads this store directly rather than going through the typed getters below.
     */
    fun getSharedPrefs(): SharedPreferences

    fun getAll2(): Map<String, *> {
        return getSharedPrefs().all
    }

    fun getString2(key: String, defValue: String?): String

    fun getInt2(key: String, defValue: Int): Int

    fun getLong2(key: String, defValue: Long): Long

    fun getBoolean2(key: String, defValue: Boolean): Boolean

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Only the string-set accessors declare cipher exceptions (key, padding, block size), so
     * callers must handle them when reading or writing sets.
     */
    fun getStringSet2(key: String, defValue: Set<String>): Set<String>

    fun contains2(key: String): Boolean

    fun putString2(key: String, value: String)

    fun putInt2(key: String, value: Int)

    fun putLong2(key: String, value: Long)

    fun putBoolean2(key: String, value: Boolean)

    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun putStringSet2(key: String, values: Set<String>)

    fun remove2(key: String)
}
