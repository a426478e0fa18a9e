/*
 * Flattens one parlor page into a sequence of typed sections: a titled talking list, a titled run
 * of apply entries, and an account list. updateItems builds the section items from the page, and
 * each item reports its enum ordinal as its view type. onCreateViewHolder and onBindViewHolder map
 * that ordinal back through forPosition to pick a layout and a holder call. The page is read only
 * when updateItems runs, which the constructor does once.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.model4.ParlorDetail2
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorAccountListViewHolder
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorApplyViewHolder
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorTalkingListViewHolder
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorTitleViewHolder
import com.dorveria.handshake.parlor.model.ParlorPage
import com.dorveria.handshake.tracking.SensorsEventParams

class ParlorSectionAdapter(
    private val pageId: Int,
    private val source: ParlorPage?,
    private val saAppViewScreenHelper: SensorsEventParams
) : BaseItemAdapter<ParlorSectionAdapter.ParlorSectionItem, BaseViewHolder>() {

    init {
        // Constructor properties are set before this block runs, so updateItems already sees
        // source and the adapter has items from the start.
        updateItems()
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The type comes from the holder's own view type rather than from the item. A holder whose
        // class does not match that type is skipped by the safe casts below.
        val type = ParlorSectionType.forPosition(viewHolder.itemViewType)
        val item = getItem(position)
        when (type) {
            ParlorSectionType.PARLOR_STATUS -> (viewHolder as? ParlorTitleViewHolder)?.setTitle(item.text)
            ParlorSectionType.PARLOR_TALKING_LIST -> (viewHolder as? ParlorTalkingListViewHolder)?.updateList(item.talkingList)
            ParlorSectionType.PARLOR_APPLY -> (viewHolder as? ParlorApplyViewHolder)?.updateView(item.apply)
            ParlorSectionType.PARLOR_ACCOUNT_LIST -> (viewHolder as? ParlorAccountListViewHolder)?.setAccounts(item.accountList)
            // An unknown view type binds nothing, which matches the plain layout holder created
            // for it.
            null -> {}
        }
    }

    override fun updateItems() {
        val sections = mutableListOf<ParlorSectionItem>()
        val talkingList = source?.talkingList
        val applyList = source?.dataList
        val accountList = source?.accountList
        // A null page or an empty talking list adds nothing here. Otherwise a title row is added,
        // then one row holding the whole list.
        if (talkingList?.isNotEmpty() == true) {
            sections.add(ParlorSectionItem(ParlorSectionType.PARLOR_STATUS, text = "正在热聊"))
            sections.add(ParlorSectionItem(ParlorSectionType.PARLOR_TALKING_LIST, talkingList = talkingList))
        }
        if (applyList != null && applyList.isNotEmpty()) {
            sections.add(ParlorSectionItem(ParlorSectionType.PARLOR_STATUS, text = "报名中"))
            // Each non-null apply entry becomes its own row and null entries are skipped, so three
            // entries with one null give two apply rows after the title.
            applyList.forEach { sections.add(ParlorSectionItem(ParlorSectionType.PARLOR_APPLY, apply = it ?: return@forEach)) }
        }
        val hasMore = source?.hasMore
        // The account list is shown only when hasMore is exactly false. A true or null value from
        // the page hides it even when accounts exist.
        if (hasMore == false && accountList != null && accountList.isNotEmpty()) {
            sections.add(ParlorSectionItem(ParlorSectionType.PARLOR_ACCOUNT_LIST, accountList = accountList))
        }
        items = sections
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (ParlorSectionType.forPosition(viewType)) {
            ParlorSectionType.PARLOR_STATUS -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_parlor_title, parent)
                ParlorTitleViewHolder(view)
            }
            ParlorSectionType.PARLOR_TALKING_LIST -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_parlor_talking_list, parent)
                ParlorTalkingListViewHolder(view, pageId, saAppViewScreenHelper)
            }
            ParlorSectionType.PARLOR_APPLY -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_parlor_apply, parent)
                ParlorApplyViewHolder(view, saAppViewScreenHelper)
            }
            ParlorSectionType.PARLOR_ACCOUNT_LIST -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_parlor_account_list, parent)
                ParlorAccountListViewHolder(view, pageId, saAppViewScreenHelper)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    enum class ParlorSectionType {
        PARLOR_STATUS,
        PARLOR_TALKING_LIST,
        PARLOR_APPLY,
        PARLOR_ACCOUNT_LIST;

        companion object ParlorSectionTypeFactory {

            /**
             * Maps a view type back to its enum by ordinal: 0 gives PARLOR_STATUS, 3 gives
             * PARLOR_ACCOUNT_LIST, and 4 or -1 give null.
             */
            fun forPosition(position: Int): ParlorSectionType? {
                val types = ParlorSectionType.values()
                val count = types.size
                return if (position in 0 until count) types[position] else null
            }
        }
    }

    class ParlorSectionItem(
        private val itemViewType: ParlorSectionType,
        val text: String? = null,
        val talkingList: List<ParlorDetail2>? = null,
        val apply: ParlorDetail2? = null,
        val accountList: List<AdminAccount>? = null
    ) : BaseItemAdapter.Item() {
        override fun getViewType(): Int {
            return itemViewType.ordinal
        }
    }
}
