package com.dorveria.handshake.workflow.filter

/**
 *
 * FilterParams is collection of filter parameters.
 *
 */
class FilterParams(
	val pageId: Int?,
	val option: String, // The chosen option.
	val targetUserId: String? = null // The user the option applies to, when the poster sends one.
)
