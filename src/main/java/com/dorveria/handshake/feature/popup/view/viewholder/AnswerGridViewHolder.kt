/*
 * Renders a question-result message. bindMessage parses the message's short content as JSON into
 * QuestionResult and shows the heading and the first and last choices. It then sizes the
 * GridLayoutManager and hands all choices to PopupChatAnswerAdapter. The span count set in
 * bindMessage and the span-size lookup must agree, since the lookup's widths are chosen to fill
 * exactly that many spans per row.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.QuestionResult
import com.dorveria.handshake.a.t0.popup.chat.adapter.PopupChatAnswerAdapter
import com.dorveria.handshake.feature.maskedball.model.chat.shortContent

abstract class AnswerGridViewHolder(
    itemView: View,
    pageId: Int,
    self: Boolean = false
) : AbsMsgAvatarViewHolder(itemView, pageId, self) {
    private val container: ConstraintLayout? = findView(R.id.container)
    private val titleView: TextView? = findView(R.id.tv_title)
    private val firstAnswerView: TextView? = findView(R.id.tv_answer)
    private val secondAnswerView: TextView? = findView(R.id.tv_last_answer)
    private val answerList: RecyclerView? = findView(R.id.rv_answers)

    init {
        container?.setBackgroundResource(if (self) R.drawable.shape_material_solid_primary_msg_popup_chat_msg_container else R.drawable.shape_material_solid_white_msg_popup_chat_msg_container)
        answerList?.setHasFixedSize(true)
        answerList?.adapter = PopupChatAnswerAdapter()
    }

    /**
     * With N ≥ 3 items, bindMessage gives the grid (N-1)*3 spans. The first two and last two items
     * take 2 each and any middle ones 4, so N = 5 fills 12 as 2+2+4+2+2. With 2 items the 3 spans
     * split 1+2, and a single item fills its one span.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val adapter = answerList?.adapter
            if (adapter is PopupChatAnswerAdapter) {
                return when (adapter.itemCount) {
                    0 -> 0
                    1 -> 1
                    2 -> if (position == 0) 1 else 2
                    else -> when (position) {
                        0, 1, adapter.itemCount - 1, adapter.itemCount - 2 -> 2
                        else -> 4
                    }
                }
            }

            return 0
        }
    }

    fun bindMessage(message: EMMessage?) {
        // Gson returns null for null or empty input, and the holder then keeps whatever it showed
        // before. Malformed JSON throws out of this method.
        val answerResult = Gson().fromJson<QuestionResult>(
            message?.shortContent,
            AnswerListTypeToken().type
        ) ?: return

        titleView?.text = answerResult.heading

        val answers = answerResult.result

        // With a single answer, both views show the same choice.
        firstAnswerView?.text = answers.firstOrNull()?.choiceText
        secondAnswerView?.text = answers.lastOrNull()?.choiceText

        (answerList?.layoutManager as? GridLayoutManager)?.apply {
            spanCount = maxOf(answers?.size?.minus(1)?.times(3) ?: 1, 1)
            spanSizeLookup = this@AnswerGridViewHolder.spanSizeLookup
        }

        (answerList?.adapter as? PopupChatAnswerAdapter)?.updateItems(answerResult.result)
    }

    private class AnswerListTypeToken : TypeToken<QuestionResult>()
}
