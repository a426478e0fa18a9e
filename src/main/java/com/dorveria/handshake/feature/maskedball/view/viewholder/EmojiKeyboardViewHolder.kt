/*
 * Shows one emoji cell whose index is fixed at construction; a click posts AppendEmojiEvent with
 * that index and the text shown at that moment.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.AppendEmojiEvent

class EmojiKeyboardViewHolder(itemView: View, private val emojiIndex: Int) : BaseViewHolder(itemView) {

    private val emojiView: TextView = findViewById(R.id.tv_emoji)

    init {
        itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // The text is read when the click happens, so the event carries whatever setEmoji
                // last set.
                RxBus.post(AppendEmojiEvent(emojiIndex, emojiView.text))
            }
        })
    }

    fun setEmoji(s: String?) {
        emojiView.text = s
    }
}
