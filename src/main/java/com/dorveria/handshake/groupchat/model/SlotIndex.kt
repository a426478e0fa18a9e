/*
 * Holds one read-only pageId, and equality stays by identity.
 */
package com.dorveria.handshake.groupchat.model

class SlotIndex(val pageId: Int)
