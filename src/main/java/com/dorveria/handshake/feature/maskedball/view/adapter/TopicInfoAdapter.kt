/*
 * Turns one nullable profile info into a fixed sequence of text rows: an intro, one row per tag,
 * an optional avatar URL row, then either the hobby entries or the single bio row. Every row type
 * is shown by the same holder class with a different layout, so the view type only selects the
 * layout. Binding always passes the row's string. update rebuilds the rows in place and redraws
 * the whole list.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.TextViewHolder2

class TopicInfoAdapter(profileInfo: ProfileListViewHolder.ProfileInfo?) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val itemInfoList = mutableListOf<TopicInfoItemInfo>()

    init {
        buildItems(profileInfo)
    }

    /**
     * The INTRO row is added even when profileInfo is null, so the adapter never has fewer than
     * one row, and in that case the row is bound with a null value.
     */
    private fun buildItems(profileInfo: ProfileListViewHolder.ProfileInfo?) {
        itemInfoList.clear()
        itemInfoList.add(
            TopicInfoItemInfo(
                TopicInfoItemType.INTRO,
                profileInfo?.nickname
            )
        )
        profileInfo?.tagList?.forEach { tag ->
            itemInfoList.add(
                TopicInfoItemInfo(
                    TopicInfoItemType.QUESTION,
                    tag
                )
            )
        }

        // The THRESHOLD row carries avatarUrl and is left out only when that value is null.
        profileInfo?.avatarUrl?.let {
            itemInfoList.add(
                TopicInfoItemInfo(
                    TopicInfoItemType.THRESHOLD,
                    it
                )
            ) }

        // A reminder replaces the tips when present
        val bio = profileInfo?.bio
        // isNullOrEmpty treats an empty bio like a missing one; for 2 tags, an avatar URL and 3
        // hobbies the list is 1 + 2 + 1 + 3 = 7 rows, but with a non-empty bio it is 1 + 2 + 1 + 1
        // = 5.
        if (bio.isNullOrEmpty()) {
            profileInfo?.hobbyList?.forEach { tip ->
                itemInfoList.add(
                    TopicInfoItemInfo(
                        TopicInfoItemType.TIP,
                        tip
                    )
                )
            }
        } else {
            itemInfoList.add(
                TopicInfoItemInfo(
                    TopicInfoItemType.REMINDER,
                    bio
                )
            )
        }
    }

    fun update(profileInfo: ProfileListViewHolder.ProfileInfo?) {
        buildItems(profileInfo)
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemInfoList.size

    override fun getItemViewType(position: Int) = itemInfoList[position].viewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Matches raw ints against the ordinals, and an unknown value falls to a plain
        // LayoutViewHolder.
        return when (viewType) {
            TopicInfoItemType.INTRO.ordinal -> {
                TextViewHolder2(LayoutUtils.inflate(R.layout.view_holder_topic_intro, parent))
            }
            TopicInfoItemType.QUESTION.ordinal -> {
                TextViewHolder2(LayoutUtils.inflate(R.layout.view_holder_topic_question, parent))
            }
            TopicInfoItemType.THRESHOLD.ordinal -> {
                TextViewHolder2(LayoutUtils.inflate(R.layout.view_holder_topic_threshold, parent))
            }
            TopicInfoItemType.TIP.ordinal -> {
                TextViewHolder2(LayoutUtils.inflate(R.layout.view_holder_topic_tip, parent))
            }
            TopicInfoItemType.REMINDER.ordinal -> {
                TextViewHolder2(LayoutUtils.inflate(R.layout.view_holder_mb_topic_reminder, parent))
            }
            else ->
                LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        // Lists every constant, so each row binds its string; a new type added to the enum would
        // need a branch here to be bound.
        when (itemInfo.viewType) {
            TopicInfoItemType.TIP, TopicInfoItemType.QUESTION, TopicInfoItemType.INTRO,
            TopicInfoItemType.THRESHOLD, TopicInfoItemType.REMINDER -> {
                (viewHolder as? TextViewHolder2)?.bind(itemInfo.value)
            }
        }
    }

    private data class TopicInfoItemInfo(val viewType: TopicInfoItemType, val value: String?)

    enum class TopicInfoItemType {
        INTRO,
        QUESTION,
        THRESHOLD,
        TIP,
        REMINDER
    }
}
