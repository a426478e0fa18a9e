/*
 * Holds the two keyword lists parsed from the purifier JSON. Each list is read from the serialized
 * name above its field, and a missing key leaves it null.
 */
package com.dorveria.handshake.app.purifier.model

import com.google.gson.annotations.SerializedName

class PurifierConfig(
        @SerializedName("普通")
        val normalWords: java.util.ArrayList<String>? = null,
        @SerializedName("严重")
        val severeWords: java.util.ArrayList<String>? = null)
