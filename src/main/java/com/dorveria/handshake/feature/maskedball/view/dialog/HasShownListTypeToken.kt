/*
 * Gives Gson the generic type, so a JSON array parses into ArrayList<String>.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import com.google.gson.reflect.TypeToken

class HasShownListTypeToken : TypeToken<ArrayList<String>>()
