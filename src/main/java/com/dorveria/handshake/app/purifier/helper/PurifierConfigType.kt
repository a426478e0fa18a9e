/*
 * Gives Gson the full PurifierConfig type for reading the keyword JSON.
 */
package com.dorveria.handshake.app.purifier.helper

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.app.purifier.model.PurifierConfig

internal class PurifierConfigType : TypeToken<PurifierConfig>()
