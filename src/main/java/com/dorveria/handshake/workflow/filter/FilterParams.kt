package com.dorveria.handshake.workflow.filter

/**
 *
 * FilterParams is collection of filter parameters.
 *
 */
class FilterParams(
	val id: Int?,
	val filter: String, // Value of filter.
	val label: String? = null // Label of filter.
)
