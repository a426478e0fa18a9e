/*
 * Shows group-chat topic wrappers as toggle labels and lets rows be reordered through moveItem.
 * Each row is bound with its question's content, its used flag and the adapter-wide selectable
 * flag.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicQuestionHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ToggleLabelViewHolder

class GroupChatTopicAdapter(private val items: ArrayList<TopicQuestionHolder.TopicWrapper>?, var selectable: Boolean? = false) : RecyclerView.Adapter<ToggleLabelViewHolder>() {

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ToggleLabelViewHolder, position: Int) {
        val wrapper = items?.get(position)
        val topic = wrapper?.question?.content
        // selectable is read only at bind time, so a change reaches only rows bound afterwards
        // unless the caller notifies the adapter.
        holder.bind(topic, wrapper?.used, selectable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToggleLabelViewHolder = ToggleLabelViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_item_group_chat_topic, parent))

    /**
     * Swaps the two entries in the very list passed to the constructor, so the caller's list
     * changes too, then reports the move. With a null list only the notification happens.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        items?.apply {
            swapItems(this, fromPosition, toPosition)
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    private fun swapItems(list: ArrayList<TopicQuestionHolder.TopicWrapper>, i: Int, j: Int) {
        val tmp = list[i]
        list[i] = list[j]
        list[j] = tmp
    }

}
