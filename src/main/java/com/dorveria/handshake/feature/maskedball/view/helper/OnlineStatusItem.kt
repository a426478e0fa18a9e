/*
 * Holds one visibility state with its display text and hint.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

class OnlineStatusItem(val state: String, val text: String, val hint: String)
