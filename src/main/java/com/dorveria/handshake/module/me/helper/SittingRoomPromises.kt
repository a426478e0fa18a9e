/*
 * Remembers which uids have been marked as promised, as a JSON set of strings kept in preferences
 * under PREF_KEY.
 */
package com.dorveria.handshake.module.me.helper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.model.bus.PrefsStore

object SittingRoomPromises {
/**
 * Gives false when nothing has been stored yet.
 */
fun isPromised(uid: String) =
  loadPromisedIds()?.contains(uid) ?: false

/**
 * Reads the whole set, adds the uid and writes the whole set back, so marking a uid twice leaves
 * the stored set unchanged.
 */
fun markPromised(uid: String) {
    val set = loadPromisedIds() ?: mutableSetOf()
    set.add(uid)

    val jsonString = Gson().toJson(set)
    PrefsStore.instance.putString(PREF_KEY, jsonString)
}

// The promised uids are kept in preferences as a JSON array.
private fun loadPromisedIds(): MutableSet<String>? {
    val jsonString = fetchRawIds()

    return if (jsonString != null)
        Gson().fromJson(jsonString, object: TypeToken<MutableSet<String>>() {}.type)
    else
        null
}

private fun fetchRawIds() = PrefsStore.instance.getString(PREF_KEY)

internal const val PREF_KEY = "sitting_room_promised_ids"
}
