/*
 * Forwards every call to DebugLog: log writes at debug level, and the other three methods all
 * write errors.
 */
package com.dorveria.handshake.common

/**
 * Tagged log lines, written through [DebugLog].
 */
object Logger {

    @JvmStatic
    fun log(tag: String?, msg: String?) = DebugLog.debug(tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = DebugLog.error(tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) = DebugLog.error(tag, msg)

    @JvmStatic
    fun logError(tag: String?, msg: String?) = DebugLog.error(tag, msg)
}
