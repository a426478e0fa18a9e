/*
 * Flattens a meet and its messages into a typed row list and picks a view holder per row type from
 * the type's ordinal. Message and voice rows carry their message, and each picture row carries one
 * picture URL. getPictures collects the picture URLs in row order. All voice rows share one play
 * helper, and the score and meet card rows are drawn from the stored meet.
 */
package com.dorveria.handshake.modules.meet.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.VoicePlayHelper
import com.dorveria.handshake.feature.meet.view.viewholder.MessageMeetCardViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.MessagePictureViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.MessageScoreViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.MessageVoiceViewHolder
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.p.b.Question as AnonymityTarget

/**
 * The message list of the meet detail page. Messages arrive newest first and the list is laid out
 * in reverse, so the score row comes first and the meet card last. A message gives a voice row
 * and one row per picture. sourcePageId goes to the meet card row.
 */
class MeetDetailAdapter(private val sourcePageId: Int) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Rebuilt from scratch on each bind, and never edited row by row.
     */
    private val items = ArrayList<ItemInfo>()

    /**
     * One instance for the whole list, handed to every voice holder on bind.
     */
    private val voicePlayHelper = VoicePlayHelper()

    private var meet: Meet? = null

    /**
     * The ordinal serves as the RecyclerView view type, so onCreateViewHolder maps it back with
     * these ordinals.
     */
    private enum class ItemViewType {
        SCORE, VOICE, PICTURE, MEET_CARD
    }

    /**
     * The message is set for voice and picture rows, and the picture only for picture rows.
     */
    private data class ItemInfo(
        val itemViewType: ItemViewType,
        val message: AnonymityTarget? = null,
        val picture: String? = null
    )

    /**
     * Rows go in this order: score, then each message's voice row followed by its pictures, then
     * the card. For example, a meet with a comment, a first message with a voice and two pictures,
     * a second message with one picture, and a card gives 6 rows: SCORE, VOICE, PICTURE, PICTURE,
     * PICTURE, MEET_CARD.
     */
    fun bind(meet: Meet?, messages: List<AnonymityTarget>?) {
        this.meet = meet
        items.clear()
        if (meet?.getComment() != null) {
            items.add(ItemInfo(ItemViewType.SCORE))
        }
        messages?.forEach { message ->
            if (message.getVoice() != null) {
                items.add(ItemInfo(ItemViewType.VOICE, message))
            }
            // A message with no picture list adds no picture rows, and a message with neither a
            // voice nor pictures adds nothing.
            message.getPicture()?.forEach { items.add(ItemInfo(ItemViewType.PICTURE, message, it)) }
        }
        if (meet?.getMeetCard() != null) {
            items.add(ItemInfo(ItemViewType.MEET_CARD))
        }
        notifyDataSetChanged()
    }

    /**
     * Every picture of the list, in list order; the picture viewer pages through them.
     */
    fun getPictures(): ArrayList<String> {
        // Only picture rows have a non-null picture, so this list holds exactly those URLs, one
        // per picture row.
        return ArrayList(items.mapNotNull { it.picture })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ItemViewType.SCORE.ordinal ->
                MessageScoreViewHolder(LayoutInflaterUtils.inflate(R.layout.item_meet_message_score, parent))
            ItemViewType.VOICE.ordinal ->
                MessageVoiceViewHolder(LayoutInflaterUtils.inflate(R.layout.item_meet_message_voice, parent))
            // The picture holder also receives this adapter.
            ItemViewType.PICTURE.ordinal ->
                MessagePictureViewHolder(LayoutInflaterUtils.inflate(R.layout.item_meet_message_picture, parent), this)
            else ->
                MessageMeetCardViewHolder(LayoutInflaterUtils.inflate(R.layout.item_meet_message_card, parent), sourcePageId)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull skips binding for a position outside the current rows instead of throwing.
        val item = items.getOrNull(position) ?: return
        val meet = meet
        // The score and card holders need the meet, and their bind is skipped while it is null.
        when (holder) {
            is MessageScoreViewHolder -> meet?.let { holder.bind(it) }
            is MessageVoiceViewHolder -> holder.bind(item.message, voicePlayHelper)
            is MessagePictureViewHolder -> item.picture?.let { holder.bind(item.message, it) }
            is MessageMeetCardViewHolder -> meet?.let { holder.bind(it) }
        }
    }
}
