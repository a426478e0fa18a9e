/*
 * Shows member avatars and lets a member be removed by id even while an asynchronous submission is
 * still running. submitSpyList keeps the submitted list in items and bumps a version counter.
 * Removals that arrive before the newest submission commits are queued in pendingRemoveIds and
 * applied in its commit callback; later removals edit items in place and notify the exact range.
 */
package com.dorveria.handshake.feature.spy.message

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.spy.view.viewholder.SpyUserAvatarViewHolder

/**
 * 显示成员头像列表的适配器。
 */
class SpyMemberAdapter : ListAdapter<SpyItem, SpyUserAvatarViewHolder>(
    SpyItemDiffCallback()
) {

    private var items: MutableList<SpyItem>? = null
    private var submitVersion: Int = 0
    private var pendingSubmit: Boolean = false
    private val pendingRemoveIds: HashSet<String> = hashSetOf()

    fun removeUser(userId: String) {
        if (userId.isEmpty()) return
        // 列表提交尚未完成时先记下，提交完成后再移除
        if (pendingSubmit) {
            pendingRemoveIds.add(userId)
            return
        }
        removeUserById(userId)
    }

    private fun removeUserById(userId: String) {
        val list = currentList
        val index = list.indexOfFirst { it.spyUser.userId == userId }
        if (index == -1) return
        val mutableList = items ?: return
        mutableList.removeAt(index)
        if (index < mutableList.size) {
            // Entries after the removed one shift left, so each position drops by one. Removing
            // index 2 of 5 renumbers the old 3 and 4 to 2 and 3.
            for (i in index until mutableList.size) {
                mutableList[i].position -= 1
            }
        }
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, mutableList.size - index)
    }

    fun submitSpyList(list: List<SpyItem>?) {
        val mutatedList = list?.toMutableList()
        // Each submission gets a new version, so only the latest commit callback clears
        // pendingSubmit; an earlier callback that finishes late does nothing.
        val version = ++submitVersion
        pendingSubmit = true
        items = mutatedList
        submitList(mutatedList) {
            // 只处理最近一次提交的完成回调
            if (version == submitVersion) {
                pendingSubmit = false
                applyPendingRemovals()
            }
        }
    }

    private fun applyPendingRemovals() {
        if (pendingRemoveIds.isNotEmpty()) {
            pendingRemoveIds.forEach { removeUserById(it) }
            pendingRemoveIds.clear()
        }
    }

    override fun getItemCount(): Int = currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpyUserAvatarViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_spy_member_avatar, parent)
        return SpyUserAvatarViewHolder(view)
    }

    override fun onBindViewHolder(holder: SpyUserAvatarViewHolder, position: Int) {
        holder.bind(currentList.getOrNull(position))
    }
}
