/*
 * Gson payload that serializes its private source string under the key source.
 */
package com.dorveria.handshake.events

import com.google.gson.annotations.SerializedName

class SourcePayload(@SerializedName("source") private val source: String?)
