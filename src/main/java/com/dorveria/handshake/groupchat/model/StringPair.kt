/*
 * Holds two nullable strings, each null when omitted.
 */
package com.dorveria.handshake.groupchat.model

class StringPair(val first: String? = null, val second: String? = null)
