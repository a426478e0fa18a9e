/*
 * Gives Gson the full List<Character> type for deserializing the JSON list.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.model4.Character

class CharacterListTypeToken internal constructor() : TypeToken<List<Character>>()
