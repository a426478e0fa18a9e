/*
 * Shows a fixed list of emoji strings in a RecyclerView, one holder per entry, each inflated from
 * view_emoji_icon and given the same selectLimit.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.view.viewholder.EmojiKeyboardViewHolder

class EmojiKeyboardAdapter(private val emojiList: List<String>,private val selectLimit: Int) : RecyclerView.Adapter<EmojiKeyboardViewHolder>() {
    override fun onBindViewHolder(holder: EmojiKeyboardViewHolder, position: Int) {
        // Positions map one-to-one onto emojiList, matching getItemCount; the list is never
        // changed here.
        holder.setEmoji(emojiList[position])
    }

    override fun getItemCount(): Int {
        return emojiList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiKeyboardViewHolder {
        return EmojiKeyboardViewHolder(LayoutInflaterUtils.inflate(R.layout.view_emoji_icon, parent), selectLimit)
    }
}
