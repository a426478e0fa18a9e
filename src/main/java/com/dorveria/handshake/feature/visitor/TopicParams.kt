/*
 * Holds pageId and topicId plus optional saFrom, saFromOrder and saFromContent, all read-only.
 */
package com.dorveria.handshake.feature.visitor

class TopicParams(
        val pageId: Int,
        val topicId: String,
        val saFrom: String? = null,
        val saFromOrder: String? = null,
        val saFromContent: String? = null)
