/*
 * Bundles a chat message with a page id and a boolean flag.
 */
package com.dorveria.handshake.room

import com.hyphenate.chat.EMMessage

class MessageEvent(val pageId: Int, val message: EMMessage, val flag: Boolean)
