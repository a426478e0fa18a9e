/*
 * Records a message pull's outcome: new unread count and whether mark-all-read ran; hasUpdatedMsgs
 * needs a positive count.
 */
package com.dorveria.handshake.popup.model

/**
 * POJO:从 EM 环信服务器拉取消息的结果
 */

data class LoadHxMsgResult(

    /**
     * 新增未读消息数量
     */
    var updatedMsgCount: Int = 0,

    /**
     * 是否触发了设置所有消息已读
     */
    var performedMarkMsgRead: Boolean = false

) {

    fun hasUpdatedMsgs(): Boolean {
        return this.updatedMsgCount > 0
    }

}
