package com.dorveria.handshake.feature.blinddate.view.adapter

/**
 * The adapter implements this and passes itself to each row holder.
 */
interface SelectedMemberListener {
    /**
     * 设置选中成员的userId
     * @param memberId 目标成员的userId
     */
    fun setSelectedMemberId(memberId: String?)
}
