/*
 * Copies a JSONArray's elements as strings. If getString throws for any element, the whole result
 * is an empty list rather than a partial one.
 */
package com.dorveria.handshake.feature.browser.controller

import org.json.JSONArray
import org.json.JSONException

fun JSONArray.toStringList(): List<String> {
    val result = ArrayList<String>()
    val length = length()
    for (i in 0 until length) {
        try {
            val string = getString(i)
            result.add(string)
        } catch (e: JSONException) {
            return emptyList()
        }

    }
    return result
}
