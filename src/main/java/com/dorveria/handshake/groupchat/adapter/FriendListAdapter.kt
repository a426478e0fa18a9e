/*
 * Turns the state of a SearchState into rows for a friend list. updateItems reads the loaded flag,
 * the friend list, the keyword and the selected friends, then replaces items with one of three
 * results: a title followed by friend rows, a single no-friend row, or a single no-result row.
 * Each row's view type is its ItemViewType ordinal. onCreateViewHolder maps that number back to a
 * holder class, and onBindViewHolder hands the row's stored fields to it. Rows are snapshots, so
 * changes in the SearchState appear only after updateItems runs again.
 */
package com.dorveria.handshake.groupchat.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.BlankViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.FriendNormalViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.PlaceholderViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.TipViewHolder
import com.dorveria.handshake.model5.CloseFeedback
import com.dorveria.handshake.room.model.SearchState

/**
 * A null searchPresenter leaves the list empty. pageId is passed on to every
 * FriendNormalViewHolder.
 */
class FriendListAdapter(private val searchPresenter: SearchState?, private val pageId: Int) : BaseItemAdapter<FriendListAdapter.FriendListItem, BaseViewHolder>() {
    init {
        // Constructor properties are set before this init block runs, so updateItems can already
        // read searchPresenter.
        updateItems()
    }

    /**
     * Appends rows for the given friends. Without a keyword it adds a title and every friend. With
     * a keyword it adds a title and only the matching friends, or a single no-result row that
     * carries the keyword.
     */
    private fun addFriendItems(
        keyword: String?,
        friends: List<CloseFeedback>,
        selectedFriends: List<CloseFeedback>?,
        result: MutableList<FriendListItem>
    ) {
        // Both null and "" count as no search.
        if (keyword.isNullOrEmpty()) {
            if (!friends.isNullOrEmpty()) {
                result.add(FriendListItem(ItemViewType.FRIEND_TITLE))
                // firstInGroup is true only for index 0, the row right below the title.
                friends.forEachIndexed { index, friend ->
                    result.add(
                        FriendListItem(
                            ItemViewType.FRIEND_NORMAL,
                            friend,
                            isFriendSelected(friend, selectedFriends),
                            firstInGroup = index == 0
                        )
                    )
                }
            } else {
                result.add(FriendListItem(ItemViewType.NO_FRIEND))
            }
        } else {
            // 有备注名时按备注名匹配，否则按昵称匹配
            val matched = friends.filter { friend ->
                if (!friend.toUserRemarkName.isNullOrEmpty()) {
                    // Matching is a case-sensitive substring test, and a non-empty remark name
                    // hides the nickname. For example, with remark "Amy" and nickname "Bob", the
                    // keyword "Bob" does not match.
                    friend.toUserRemarkName?.contains(keyword) == true
                } else {
                    friend.toUser?.nickname?.contains(keyword) == true
                }
            }
            if (matched.isNotEmpty()) {
                result.add(FriendListItem(ItemViewType.FRIEND_TITLE))
                // Matched rows also keep the keyword for their holder. Index 0 refers to the
                // filtered list, not the full friend list.
                matched.forEachIndexed { index, friend ->
                    result.add(
                        FriendListItem(
                            ItemViewType.FRIEND_NORMAL,
                            friend,
                            isFriendSelected(friend, selectedFriends),
                            keyword,
                            index == 0
                        )
                    )
                }
            } else {
                result.add(FriendListItem(ItemViewType.NO_SEARCH_RESULT, keyword = keyword))
            }
        }
    }

    override fun updateItems() {
        val list = ArrayList<FriendListItem>()
        // With no presenter this is null, and the isLoaded == true test below treats null as not
        // loaded.
        val isLoaded = searchPresenter?.refreshedSuccessfullyForLastTime
        val friends = searchPresenter?.dataList
        val keyword = searchPresenter?.keyWord
        val selectedFriends = searchPresenter?.selectedFriendList
        // Non-empty friends go to addFriendItems. An empty list that has loaded gives one
        // no-friend row. An empty list that has not loaded gives no rows at all.
        if (!friends.isNullOrEmpty()) {
            addFriendItems(keyword, friends, selectedFriends, list)
        } else if (isLoaded == true) {
            list.add(FriendListItem(ItemViewType.NO_FRIEND))
        }
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // fromViewType returns null for an unknown number, which falls to the else branch.
        return when (ItemViewType.fromViewType(viewType)) {
            ItemViewType.FRIEND_TITLE -> PlaceholderViewHolder(LayoutInflaterUtils.inflate(R.layout.item_friend_list_title, parent))
            ItemViewType.FRIEND_NORMAL -> FriendNormalViewHolder(LayoutInflaterUtils.inflate(R.layout.item_friend_list_normal, parent), pageId)
            ItemViewType.NO_SEARCH_RESULT -> TipViewHolder(LayoutInflaterUtils.inflate(R.layout.item_friend_list_no_result, parent))
            ItemViewType.NO_FRIEND -> BlankViewHolder(LayoutInflaterUtils.inflate(R.layout.item_friend_list_no_friend, parent))
            else -> LayoutViewHolder(parent)
        }
    }

    /** 好友 id 非空且出现在已选列表中时视为已选。 */
    private fun isFriendSelected(friend: CloseFeedback, selectedFriends: List<CloseFeedback>?): Boolean {
        var selected = false
        if (!friend.toUser?.userId.isNullOrEmpty()) {
            // Compares userId only. firstOrNull stops at the first match, so duplicates in the
            // selected list change nothing.
            if (selectedFriends?.firstOrNull { it.toUser?.userId == friend.toUser?.userId } != null) {
                selected = true
            }
        }
        return selected
    }

    override fun onBindViewHolder(viewholder: BaseViewHolder, position: Int) {
        // The type is read from the holder, so a holder of an unexpected class fails the as? casts
        // below and is left unbound.
        val type = ItemViewType.fromViewType(viewholder.itemViewType)
        val item = getItem(position)
        when (type) {
            ItemViewType.FRIEND_NORMAL -> {
                (viewholder as? FriendNormalViewHolder)?.bind(item.friend, item.isSelected, item.keyword, item.firstInGroup)
            }
            ItemViewType.NO_SEARCH_RESULT -> {
                (viewholder as? TipViewHolder)?.bindTip(item.keyword)
            }
            else -> {
            }
        }
    }

    enum class ItemViewType {
        FRIEND_TITLE,
        FRIEND_NORMAL,
        NO_FRIEND,
        NO_SEARCH_RESULT;

        companion object {
            /**
             * Converts a view-type number back to its entry by ordinal. For example, 1 gives
             * FRIEND_NORMAL, while -1 or 4 give null.
             */
            fun fromViewType(viewType: Int): ItemViewType? {
                val values = values()
                if (viewType < 0 || values.size <= viewType) {
                    return null
                }
                // Depends on declaration order, so reordering the entries changes which number
                // means which row.
                return values[viewType]
            }
        }
    }

    class FriendListItem(
        val itemViewType: ItemViewType,
        val friend: CloseFeedback? = null,
        val isSelected: Boolean = false,
        val keyword: String? = null,
        val firstInGroup: Boolean = false
    ) : BaseItemAdapter.Item() {
        override fun getViewType(): Int {
            // The ordinal is the number that fromViewType decodes.
            return itemViewType.ordinal
        }
    }
}
