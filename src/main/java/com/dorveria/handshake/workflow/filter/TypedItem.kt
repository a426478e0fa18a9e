/*
 * Pairs an integer page id with an item view type of any type.
 */
package com.dorveria.handshake.workflow.filter

class TypedItem (
	val pageId: Int,
	val itemViewType: Any
)
