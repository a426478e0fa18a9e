/*
 * Feeds a horizontal row of vote-choice counts from a nullable VoteChoice list, tagging each entry
 * by its position so the first and last cells can be aligned differently. updateItems rebuilds the
 * private item list and then redraws everything. The view type is the tag's ordinal, and
 * onCreateViewHolder maps that ordinal back to alignment flags on AnswerCountViewHolder.
 */
package com.dorveria.handshake.a.t0.popup.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.VoteChoice
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.popup.view.viewholder.AnswerCountViewHolder

internal class PopupChatAnswerAdapter : RecyclerView.Adapter<AnswerCountViewHolder>() {

    /**
     * Position tag per entry; its ordinal doubles as the RecyclerView view type.
     */
    private enum class ItemViewType {
        START,
        MIDDLE,
        END,
    }

    private data class ItemInfo(
        val itemViewType: ItemViewType,
        val answerResult: VoteChoice?,
    )

    private val items = ArrayList<ItemInfo>()

    /**
     * A null list leaves items empty. Three choices become START, MIDDLE, END. A single choice
     * becomes START only, because the first-index check wins over the last-index check.
     */
    private fun buildItems(answerResults: List<VoteChoice>?) {
        items.clear()
        answerResults?.let { it ->
            it.forEachIndexed { i, itemData ->
                val isStart = i == 0
                val isEnd = i + 1 == it.size
                val viewType = if (isStart) {
                    ItemViewType.START
                } else if (isEnd) {
                    ItemViewType.END
                } else {
                    ItemViewType.MIDDLE
                }
                items.add(ItemInfo(viewType, itemData))
            }
        }
    }

    /**
     * Items are rebuilt first so getItemCount and binding see the new list before the full redraw
     * is requested.
     */
    fun updateItems(answerResults: List<VoteChoice>?) {
        buildItems(answerResults)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].itemViewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCountViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_popup_chat_answer_count, parent)
        return when (viewType) {
            ItemViewType.START.ordinal  -> AnswerCountViewHolder(view, alignStart = true)
            // MIDDLE, and any unexpected type, gets a holder with neither alignment flag.
            ItemViewType.END.ordinal    -> AnswerCountViewHolder(view, alignEnd = true)
            else                        -> AnswerCountViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: AnswerCountViewHolder, position: Int) {
        // getOrNull passes null to the holder instead of throwing when position is past the list.
        viewHolder.bindCount(items.getOrNull(position)?.answerResult)
    }
}
