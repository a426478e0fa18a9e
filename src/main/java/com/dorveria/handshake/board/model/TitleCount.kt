/*
 * Pairs a nullable title string with a non-null Int count.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class TitleCount(
        val title: String?,
        val count: Int)
