package com.dorveria.handshake.common.model.bus

import android.content.Context
import android.content.SharedPreferences
import com.dorveria.handshake.common.json.ContextHolder

/**
 * The app's key/value settings, kept in its default SharedPreferences file. Callers reach it
 * directly, through instance, getInstance(), Prefs or CityPrefs; all are the same store.
 */
object PrefsStore {
    @get:JvmName("instanceProperty")
    val instance: PrefsStore
        get() = this

    @JvmStatic
    fun getInstance(): PrefsStore = this

    val Prefs: PrefsStore
        get() = this

    @JvmField
    val CityPrefs: PrefsStore = this

    private val prefs: SharedPreferences
        get() = ContextHolder.getApplicationContext().let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    @JvmOverloads
    fun getString(key: String, defValue: String? = null): String? = prefs.getString(key, defValue)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    /**
     * Any stored type; defValue when the key is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defValue: T): T = prefs.all[key] as? T ?: defValue

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
