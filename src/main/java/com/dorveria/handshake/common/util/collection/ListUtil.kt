/*
 * Null-safe emptiness check: a null list also counts as empty.
 */
package com.dorveria.handshake.common.util.collection

object ListUtil {
    @JvmStatic
    fun isEmpty(list: List<*>?): Boolean = list.isNullOrEmpty()
}
