package com.dorveria.handshake.common.json

import android.content.Context

/**
 * Holds the application context for code that has none at hand. The Application sets it in
 * onCreate through init before anything reads it.
 */
object ContextHolder {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    val instance: ContextHolder
        get() = this

    @JvmStatic
    val AppContextHolder: ContextHolder
        get() = this

    @get:JvmName("applicationContextProperty")
    val applicationContext: Context
        get() = context ?: throw IllegalStateException("ContextHolder.init has not been called")

    @JvmStatic
    fun getApplicationContext(): Context = applicationContext
}
