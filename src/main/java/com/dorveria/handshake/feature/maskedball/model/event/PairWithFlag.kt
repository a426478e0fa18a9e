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
}
