/*
 * Shows friends as deletable rows. At construction, each entry of the given list is wrapped
 * one-to-one in a FriendItem. Each row is inflated from item_delete_my_friend and bound with its
 * friend and a last-row flag.
 */
package com.dorveria.handshake.friend.ui.mapping

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.myfriend.view.viewholder.DeleteMyFriendItemViewHolder
import com.dorveria.handshake.model5.CloseFeedback

/**
 * 我的爪友删除爪友
 */
class DeleteMyFriendAdapter(private val friends: List<CloseFeedback>?)
    : BaseItemAdapter<DeleteMyFriendAdapter.FriendItem, DeleteMyFriendItemViewHolder>() {

    /**
     * Rows are built at construction so the item count is ready before the first bind.
     */
    init {
        updateItems()
    }

    override fun onBindViewHolder(holder: DeleteMyFriendItemViewHolder, itemPosition: Int) {
        // With three items, only position 2 gets true.
        val isLast = (itemPosition == itemCount - 1)
        holder.bind(getItem(itemPosition).friend, isLast)
    }

    override fun updateItems() {
        val items: MutableList<FriendItem> = ArrayList()
        // A null friends list leaves the item list empty instead of failing.
        friends?.forEach {
            items.add(FriendItem(friend = it))
        }
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): DeleteMyFriendItemViewHolder {
        val itemView = LayoutUtils.inflate(R.layout.item_delete_my_friend, parent)
        return DeleteMyFriendItemViewHolder(itemView)
    }

    class FriendItem(val friend: CloseFeedback) : Item()
}
