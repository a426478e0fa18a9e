/*
 * Holds pageId and roomId plus optional saFrom, saFromOrder and saFromContent, all read-only.
 */
package com.dorveria.handshake.feature.visitor

class RoomStateParams(
        val pageId: Int,
        val roomId: String,
        val saFrom: String? = null,
        val saFromOrder: String? = null,
        val saFromContent: String? = null)
