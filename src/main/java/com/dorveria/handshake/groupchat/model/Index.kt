/*
 * Wraps one read-only pageId, and instances compare by identity rather than by value.
 */
package com.dorveria.handshake.groupchat.model

class Index(val pageId: Int)
