/*
 * Shows the study room seat grid. submitMembers turns members into MemberItems and pads the list
 * with EmptySeatItems. ListAdapter diffs each new list against the current one through
 * MemberDiffCallback. When an item keeps its identity but changes, the StudyRoomMemberState
 * payload goes to the three-argument onBindViewHolder, which redraws only the flagged parts.
 * refreshRunningTasks pushes timer-only payloads for running tasks.
 */
package com.dorveria.handshake.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.app.studyroom.data.isRunning
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.SRMemberPlaceHolderViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.SRMemberViewHolder
import com.dorveria.handshake.model2.RoomMember

/**
 * 自习室成员适配器
 *
 * 功能：
 * 1. 管理成员网格列表（使用 DiffUtil 优化局部刷新）
 * 2. 自动填充空位占位（补齐到 MAX_SEAT_COUNT）
 */
class MemberAdapter : ListAdapter<StudyRoomListItem, BaseViewHolder>(MemberDiffCallback()) {

    // 传给占位 holder 的页面 hashId（默认值）
    private var pageId = 0

    companion object {
        /**
         * The list is padded up to this seat total. If there are more members than this, all of
         * them are kept and no placeholders are added.
         */
        const val MAX_SEAT_COUNT = 8

        // 视图类型
        const val TYPE_EMPTY_SEAT = -1
        /**
         * Each item's viewType returns one of these, and onCreateViewHolder picks the holder from
         * it.
         */
        const val TYPE_MEMBER = 0
    }

    /**
     * 提交成员列表
     *
     * @param members 成员列表
     */
    fun submitMembers(members: List<RoomMember>?) {
        val newList = mutableListOf<StudyRoomListItem>()

        // 添加成员项
        members?.forEach { newList.add(MemberItem(it)) }

        // 填充空位，补齐到 MAX_SEAT_COUNT
        val startIndex = members?.size ?: 0
        // With 3 members this adds EmptySeatItem 3 to 7; with null members it adds seats 0 to 7.
        for (index in startIndex until MAX_SEAT_COUNT) {
            newList.add(EmptySeatItem(index))
        }

        // ListAdapter diffs on a background thread and swaps currentList when done, so currentList
        // may still hold the old items right after this call.
        submitList(newList)
    }

    /**
     * 设置传给占位 holder 的页面 hashId
     */
    fun setPageId(pageId: Int) {
        // This is read only in onCreateViewHolder, so holders that already exist keep the old
        // pageId.
        this.pageId = pageId
    }

    /**
     * 获取列表中的项目数量
     */
    override fun getItemCount(): Int = currentList.size

    /**
     * 获取项目类型
     */
    override fun getItemViewType(position: Int): Int {
        return currentList[position].viewType
    }

    /**
     * 局部刷新进行中任务的成员计时
     */
    fun refreshRunningTasks() {
        // Sends a timer-only payload to each running member seat, which redraws the elapsed time
        // without a full rebind. It reads currentList, so items from a submitMembers still being
        // diffed are not covered.
        currentList.forEachIndexed { index, item ->
            if (item is MemberItem) {
                val task = item.studyRoomMember.task
                if (task != null && task.isRunning()) {
                    notifyItemChanged(
                        index,
                        StudyRoomMemberState(timerChanged = true, studyRoomMember = item.studyRoomMember)
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // Empty seats get the pageId captured when the holder is created.
            TYPE_EMPTY_SEAT -> {
                val view = LayoutUtils.inflate(R.layout.sr_member_placeholder, parent)
                SRMemberPlaceHolderViewHolder(view, pageId)
            }
            TYPE_MEMBER -> {
                val view = LayoutUtils.inflate(R.layout.sr_member, parent)
                SRMemberViewHolder(view)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is MemberItem -> (holder as? SRMemberViewHolder)?.bindMember(item.studyRoomMember)
            // 空位无需绑定数据
            is EmptySeatItem -> {
            }
        }
    }

    /**
     * 支持 payloads 的局部刷新，复用 ViewHolder 实例避免全量重建
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        // Payloads of other types, and payloads for non-member holders, are ignored, with no full
        // bind as a fallback.
        if (payloads.isNotEmpty()) {
            payloads.forEach { payload ->
                if (payload is StudyRoomMemberState && holder is SRMemberViewHolder) {
                    bindMemberPayload(holder, payload)
                }
            }
        } else {
            // An empty payload list means a full rebind, because the base implementation forwards
            // to the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * 按 payload 中的变更标志局部更新成员视图
     */
    private fun bindMemberPayload(holder: SRMemberViewHolder, updateMemberPayload: StudyRoomMemberState) {
        // The payload carries the newest member, so the holder is updated from it rather than from
        // currentList.
        val member = updateMemberPayload.studyRoomMember

        // 头像 / 性别独立更新
        if (updateMemberPayload.avatarChanged) {
            holder.setAvatar(member.userInfo?.avatar)
        }
        if (updateMemberPayload.genderChanged) {
            holder.setGender(member.userInfo?.gender)
        }

        // 任务状态变更优先，否则按时长变更刷新任务
        if (updateMemberPayload.statusChanged) {
            // When status and timer both change, only bindTaskStatus runs; timer-only changes go
            // to bindTask.
            holder.bindTaskStatus(member.task)
        } else if (updateMemberPayload.timerChanged) {
            holder.bindTask(member.task)
        }
    }
}
