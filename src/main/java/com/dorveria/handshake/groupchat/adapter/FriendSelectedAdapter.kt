/*
 * Feeds a RecyclerView with the friends selected in a SearchState, wrapping each in a FriendItem
 * that marks whether it is first in the list. It inflates the same row layout for every position
 * and hands the page id to each view holder.
 */
package com.dorveria.handshake.groupchat.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.room.model.SearchState
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.groupchat.view.viewholder.FriendSelectedViewHolder
import com.dorveria.handshake.model5.CloseFeedback

class FriendSelectedAdapter(private val source: SearchState?, private val pageId: Int) : BaseItemAdapter<FriendSelectedAdapter.FriendItem, FriendSelectedViewHolder>() {

    class FriendItem(val friend: CloseFeedback, val first: Boolean) : BaseItemAdapter.Item()

    init {
        /**
         * Builds the items at construction, so a new adapter already holds the current selection.
         */
        updateItems()
    }

    override fun onBindViewHolder(holder: FriendSelectedViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item.friend, item.first)
    }

    override fun updateItems() {
        val newList = ArrayList<FriendItem>()
        // Only the first selected friend is flagged as first
        source?.selectedFriendList?.forEachIndexed { index, friend ->
            newList.add(FriendItem(friend, index == 0))
        }
        // A null source or a null selection yields an empty list; three selected friends give the
        // flags true, false, false.
        items = newList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendSelectedViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_close_friend_selected, parent)
        return FriendSelectedViewHolder(view, pageId)
    }
}
