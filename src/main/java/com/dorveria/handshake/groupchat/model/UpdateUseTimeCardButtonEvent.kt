/*
 * Event carrying a pageId, with equals, hashCode and toString all based on that one field.
 */
package com.dorveria.handshake.groupchat.model

class UpdateUseTimeCardButtonEvent(val pageId: Int) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else other is UpdateUseTimeCardButtonEvent && this.pageId == other.pageId
    }

    override fun hashCode(): Int {
        // Equal events therefore share a hash; for example, pageId 7 hashes to 7.
        return pageId
    }

    override fun toString(): String {
        return "UpdateUseTimeCardButtonEvent(pageId=$pageId)"
    }
}
