/*
 * Lays out a foldable info panel as a RecyclerView: a header row, then rows from a ProfileInfo
 * when unfolded, then a bottom divider. rebuildItems turns the fold flag and profile into an
 * ordered list of ItemInfo entries. getItemViewType exposes each entry's enum ordinal, and
 * onCreateViewHolder maps that ordinal back to a layout and holder. onBindViewHolder then feeds
 * each holder its entry's fold flag or text. Callers change the content only through updateItems,
 * which rebuilds the list and refreshes the whole adapter.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.FoldableTopicInfoHeaderVewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.TextViewHolder2

class TopicInfoAdapter2(
        private val maxLines: Int,
        isFold: Boolean,
        profileInfo: ProfileListViewHolder.ProfileInfo?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Only rebuildItems mutates this list; every adapter callback indexes it by position.
     */
    private val itemInfoList: ArrayList<ItemInfo> = ArrayList()

    init {
        rebuildItems(isFold, profileInfo)
    }

    /**
     * Unfolded order is header, description, one question per tag, an optional threshold, then
     * reminder or intro rows, then divider. E.g. folded gives 2 rows; unfolded with 2 tags, null
     * avatarUrl, empty bio and 3 hobbies gives 1+1+2+0+3+1 = 8 rows.
     */
    private fun rebuildItems(isFold: Boolean, profileInfo: ProfileListViewHolder.ProfileInfo?) {
        itemInfoList.clear()
        itemInfoList.add(ItemInfo(TopicInfoViewType.HEADER, isFold = isFold))
        if (!isFold) {
            // Added even when profileInfo is null, in which case the row carries a null value.
            itemInfoList.add(ItemInfo(TopicInfoViewType.DESCRIPTION, value = profileInfo?.nickname))
            profileInfo?.tagList?.forEach {
                itemInfoList.add(ItemInfo(TopicInfoViewType.QUESTION, value = it))
            }
            profileInfo?.avatarUrl?.let {
                itemInfoList.add(ItemInfo(TopicInfoViewType.THRESHOLD, value = it))
            }
            // a reminder replaces the intro lines
            profileInfo?.bio.let {
                // A null or empty bio, including one from a null profileInfo, selects one intro
                // row per hobby; otherwise a single reminder row holds the bio.
                if (it.isNullOrEmpty())
                    profileInfo?.hobbyList?.forEach {
                        itemInfoList.add(ItemInfo(TopicInfoViewType.INTRO, value = it))
                    }
                else
                    itemInfoList.add(ItemInfo(TopicInfoViewType.REMINDER, value = it))
            }
        }
        // The divider is always last, folded or not.
        itemInfoList.add(ItemInfo(TopicInfoViewType.BOTTOM_DIVIDER))
    }

    fun updateItems(isFold: Boolean, profileInfo: ProfileListViewHolder.ProfileInfo?) {
        rebuildItems(isFold, profileInfo)
        // Every row is refreshed because the rebuilt list carries no per-item change information.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal serves as the view type id and stays consistent because fromOrdinal uses the
        // same enum order.
        return itemInfoList[position].viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (TopicInfoViewType.fromOrdinal(viewType)) {
            TopicInfoViewType.HEADER -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_header, parent)
                return FoldableTopicInfoHeaderVewHolder(view, maxLines)
            }
            TopicInfoViewType.DESCRIPTION -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_description, parent)
                return TextViewHolder2(view)
            }
            TopicInfoViewType.QUESTION -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_question, parent)
                return TextViewHolder2(view)
            }
            TopicInfoViewType.INTRO -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_intro, parent)
                return TextViewHolder2(view)
            }
            TopicInfoViewType.THRESHOLD -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_threshold, parent)
                return TextViewHolder2(view)
            }
            TopicInfoViewType.REMINDER -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_reminder, parent)
                return TextViewHolder2(view)
            }
            TopicInfoViewType.BOTTOM_DIVIDER -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_topic_info_bottom_divider, parent)
                return LayoutViewHolder(view)
            }
            else -> {}
        }
        // An unmappable view type gets a LayoutViewHolder over the parent itself.
        return LayoutViewHolder(parent)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        when (itemInfo.viewType) {
            // The header only receives the fold flag, which rebuildItems always sets for the
            // header entry.
            TopicInfoViewType.HEADER -> {
                (viewHolder as? FoldableTopicInfoHeaderVewHolder)?.updateFoldIcon(itemInfo.isFold)
            }
            // The five text types share TextViewHolder2 but use separate layouts; each binds its
            // stored string, which may be null. The divider falls to else and has nothing to bind.
            TopicInfoViewType.DESCRIPTION,
            TopicInfoViewType.QUESTION,
            TopicInfoViewType.INTRO,
            TopicInfoViewType.THRESHOLD,
            TopicInfoViewType.REMINDER-> {
                (viewHolder as? TextViewHolder2)?.bind(itemInfo.value)
            }
            else -> {}
        }
    }

    enum class TopicInfoViewType {
        HEADER,
        DESCRIPTION,
        QUESTION,
        THRESHOLD,
        INTRO,
        REMINDER,
        BOTTOM_DIVIDER;

        companion object {
            /**
             * Returns null outside 0..6 instead of throwing.
             */
            fun fromOrdinal(ordinal: Int) : TopicInfoViewType? {
                return if (ordinal < 0 || ordinal >= values().size) null else values()[ordinal]
            }
        }
    }

    /**
     * isFold is set only for the header and value only for text rows; as a data class, entries
     * compare by all three fields.
     */
    private data class ItemInfo(val viewType: TopicInfoViewType, var isFold: Boolean? = null, val value: String? = null)

}
