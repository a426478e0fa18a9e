package com.dorveria.handshake.feature.maskedball.model.event

import android.widget.TextView

/**
 * Hands the action text of a "listen" entry on the home page to whoever updates it.
 */
class ListenTextEvent(val textView: TextView?)
