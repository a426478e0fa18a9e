/*
 * Shows a poll as one title row followed by one row per choice. updateItems builds that list from
 * the poll when the adapter is constructed, and each item reports its QuestionViewType ordinal as
 * its view type. Both creation and binding map that ordinal back through fromOrdinal to pick a
 * text holder or a choice holder. A null poll, or a poll with null choices, gives the title row
 * alone.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.poll.Poll
import com.dorveria.handshake.feature.bar.view.viewholder.BarChoiceViewHolder
import com.dorveria.handshake.feature.bar.view.viewholder.BarTextViewHolder

class BarQuestionAdapter(private val question: Poll?)
    : BaseItemAdapter<BarQuestionAdapter.QuestionItem, BaseViewHolder>() {

    enum class QuestionViewType {
        QUESTION_TITLE, QUESTION_CHOICE;

        companion object ViewTypeFactory {

            /**
             * Out-of-range ordinals, such as -1 or 2, give null, which the callers send to their
             * else branches.
             */
            fun fromOrdinal(ordinal: Int): QuestionViewType? {
                val values = QuestionViewType.values()
                val length = values.size
                if (ordinal < 0 || length <= ordinal) {
                    return null
                }
                return values[ordinal]
            }
        }
    }

    class QuestionItem(
        private val itemViewType: QuestionViewType,
        val choice: Poll.Choice?
    ) : BaseItemAdapter.Item() {
        override fun getViewType() = itemViewType.ordinal
    }

    init {
        // Fills the items from the poll when the adapter is built.
        updateItems()
    }

    //region // Bind
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewType = QuestionViewType.ViewTypeFactory.fromOrdinal(holder.itemViewType)
        when (viewType) {
            QuestionViewType.QUESTION_TITLE -> {
                (holder as? BarTextViewHolder)?.run {
                    this.bindText(question?.heading)
                }
            }
            QuestionViewType.QUESTION_CHOICE -> {
                (holder as? BarChoiceViewHolder)?.run {
                    val choice = getItem(position).choice
                    // Choices sit at positions 1 to size because the title takes position 0, so
                    // the flag is true only for the last choice; with 3 choices, that is position
                    // 3.
                    val bottom = question?.choices?.size ?: 0
                    this.updateView(choice, position == bottom)
                }
            }
            else -> {
            }
        }
    }
    //endregion

    //region    // Item
    override fun updateItems() {
        val items = mutableListOf<QuestionItem>()
        // The title always takes position 0, and the last-choice check in binding relies on this.
        items.add(QuestionItem(QuestionViewType.QUESTION_TITLE, null))
        question?.choices?.forEach {
            items.add(QuestionItem(QuestionViewType.QUESTION_CHOICE, it))
        }
        this.items = items
    }
    //endregion

    //region  // ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (QuestionViewType.ViewTypeFactory.fromOrdinal(viewType)) {
            QuestionViewType.QUESTION_TITLE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_bar_title, parent)
                return BarTextViewHolder(view)
            }
            QuestionViewType.QUESTION_CHOICE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_bar_choice, parent)
                return BarChoiceViewHolder(view)
            }
            else -> {
                // An unknown view type still gets a plain LayoutViewHolder, which onBindViewHolder
                // leaves unbound.
                return LayoutViewHolder(parent)
            }
        }
    }
    //endregion
}
