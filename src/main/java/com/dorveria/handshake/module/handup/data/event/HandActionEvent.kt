package com.dorveria.handshake.module.handup.data.event

/**
 * On the voice room page pageId, action ("show_hand" or "recall") is to be done towards userId;
 * templateType and enabled go with show_hand.
 */
class HandActionEvent(
    private val pageId: Int,
    private val action: String?,
    private val userId: String?,
    private val templateType: String? = null,
    private val enabled: Boolean? = null
) {
    fun getPageId(): Int = pageId

    fun getAction(): String? = action

    fun getUserId(): String? = userId

    fun getTemplateType(): String? = templateType

    fun getEnabled(): Boolean? = enabled
}
