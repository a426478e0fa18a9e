package com.dorveria.handshake.feature.maskedball.model.event

/**
 * second has no default, so a caller that omits first must name second.
 */
class PairWithFlag(
    val first: String? = null,
    val second: String?,
    val flag: Boolean = false
) {
    val topicId: String? get() = first
    val applicationId: String? get() = second
    val isFlag: Boolean get() = flag
    /** A request names at least one of the topic and the application. */
    val isValid: Boolean get() = first != null || second != null
}
