/*
 * Immutable topic value with all-nullable fields; topicType defaults to null.
 */
package com.dorveria.handshake.feature.maskedball.model

data class SaTopic(val id: String?, val name: String?, val duration: Int?, val startDate: String?, val topicType: String? = null)
