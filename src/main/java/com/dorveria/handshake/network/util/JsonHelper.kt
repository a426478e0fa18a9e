/*
 * Null-returning wrappers around org.json. Each getter returns null when the object is null, the
 * key is null or empty, or org.json throws JSONException for a missing key or an unconvertible
 * value. Callers test the result for null instead of catching exceptions.
 */
package com.dorveria.handshake.network.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonHelper {

  @JvmStatic
  fun parseObject(json: String?): JSONObject? {
    return try {
      JSONObject(json)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getInt(json: JSONObject?, key: String?): Int? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getInt(key)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getJsonArray(json: JSONObject?, key: String?): JSONArray? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getJSONArray(key)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getJsonObject(json: JSONObject?, key: String?): JSONObject? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getJSONObject(key)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getLong(json: JSONObject?, key: String?): Long? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getLong(key)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getString(json: JSONObject?, key: String?): String? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getString(key)
    } catch (e: JSONException) {
      null
    }
  }

  @JvmStatic
  fun getBoolean(json: JSONObject?, key: String?): Boolean? {
    if (key.isNullOrEmpty() || json == null) return null
    return try {
      json.getBoolean(key)
    } catch (e: JSONException) {
      null
    }
  }
}
