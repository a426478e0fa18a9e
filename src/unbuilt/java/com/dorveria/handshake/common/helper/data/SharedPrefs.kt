package com.dorveria.handshake.common.helper.data

import android.content.Context
import android.content.SharedPreferences
import com.dorveria.handshake.common.json.ContextHolder

/**
 * The app's key/value settings, kept in its default SharedPreferences file. Callers reach it
 * directly, through instance or through Prefs; all are the same store.
 */
object SharedPrefs {
    val instance: SharedPrefs
        get() = this

    val Prefs: SharedPrefs
        get() = this

    private val prefs: SharedPreferences
        get() = ContextHolder.getApplicationContext().let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getString(key: String, defValue: String? = null): String? = prefs.getString(key, defValue)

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
}
