/*
 * Builds, for each room's chat adapter, the row it makes for my own text, voice or picture
 * message, lays that row out 360dp wide with free height, and checks where the message and avatar
 * land. Each case pairs a label, an adapter with a view type ordinal, and the ids of the message
 * view and the avatar view. Only onCreateViewHolder is called, so no data is bound; the message
 * view gets a text or a bitmap directly. The check requires the message to start in the end half,
 * the avatar to follow it, and the avatar to end in the last tenth of the width.
 */
package com.dorveria.handshake.chat

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.a.t0.popup.chat.adapter.PopupChatMessageAdapter
import com.dorveria.handshake.feature.blinddate.view.adapter.ChatMessageAdapter
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.room.ProfileViewModel
import com.dorveria.handshake.tracking.SensorsEventParams
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.dorveria.handshake.chat.adapter.MessageAdapter as StudyRoomAdapter
import com.dorveria.handshake.chat.switchmap.MessageAdapter as ChatRoomAdapter
import com.dorveria.handshake.feature.spy.message.MessageAdapter as SpyAdapter
import com.dorveria.handshake.feature.spy.message.MessageType as SpyType
import com.dorveria.handshake.groupchat.adapter.MessageAdapter as GroupRoomAdapter

/**
 * Every room's list holds my own messages at the end side, as the one-to-one chat does: the row
 * each list's adapter makes for my text or picture, laid out in a 360dp list, puts the message
 * first and my avatar last, both in the end half.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class SelfMessageRowsTest {

    /**
     * A detached RecyclerView with a layout manager serves as the parent for every
     * onCreateViewHolder call, giving the rows a context and a parent to inflate against.
     */
    private val list = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }

    /**
     * Finds the blind-date view type by looking up the enum class by name and taking the ordinal
     * of the constant with that name; single makes the test fail if no constant matches.
     */
    private fun blindDateType(name: String) = Class.forName("com.dorveria.handshake.feature.blinddate.view.adapter.ChatMessageType")
        .enumConstants!!.map { it as Enum<*> }.single { it.name == name }.ordinal

    /** The x of [view]'s left edge in [row]. */
    private fun left(view: View, row: View): Int = if (view === row) 0 else view.left + left(view.parent as View, row)

    @Test
    fun myRowsStandAtTheEndSideWithTheAvatarLast() {
        val params = SensorsEventParams()
        // One study room adapter is shared by its three cases, since only onCreateViewHolder is
        // called on it.
        val studyRoom = StudyRoomAdapter(0, "c1", ProfileViewModel(), params)
        val rows = listOf(
            Triple("voice/group room text", GroupRoomAdapter(0, "c1", null, params) to GroupRoomAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal, R.id.groupChat_content to R.id.groupChat_avatar),
            Triple("voice/group room picture", GroupRoomAdapter(0, "c1", null, params) to GroupRoomAdapter.MessageType.MESSAGE_IMAGE_RIGHT.ordinal, R.id.imageView to R.id.avatarImageView),
            Triple("chat room, big hall, quick-start group", ChatRoomAdapter("c1", null, params, 0) to ChatRoomAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal, R.id.groupChat_content to R.id.groupChat_avatar),
            Triple("blind-date text", ChatMessageAdapter(params, 0, null) to blindDateType("SELF_TEXT"), R.id.tv_chat_item_text to R.id.iv_avatar),
            Triple("blind-date picture", ChatMessageAdapter(params, 0, null) to blindDateType("SELF_IMG"), R.id.iv_image to R.id.iv_avatar),
            Triple("spy room text", SpyAdapter(params, 0) to SpyType.SELF_TEXT.ordinal, R.id.tv_chat_item_text to R.id.iv_avatar),
            Triple("spy room picture", SpyAdapter(params, 0) to SpyType.SELF_IMG.ordinal, R.id.iv_image to R.id.iv_avatar),
            Triple("popup chat text", PopupChatMessageAdapter(PopupChatDataHelper(), 0, params) to PopupChatMessageAdapter.MessageType.SELF_TEXT.ordinal, R.id.tv_chat_item_text to R.id.iv_avatar),
            Triple("popup chat picture", PopupChatMessageAdapter(PopupChatDataHelper(), 0, params) to PopupChatMessageAdapter.MessageType.SELF_IMG.ordinal, R.id.iv_image to R.id.iv_avatar),
            Triple("study room text", studyRoom to StudyRoomAdapter.ViewType.MESSAGE_TEXT_RIGHT.ordinal, R.id.content_text_view to R.id.avatar_image_view),
            Triple("study room voice", studyRoom to StudyRoomAdapter.ViewType.MESSAGE_VOICE_RIGHT.ordinal, R.id.content_text_view to R.id.avatar_image_view),
            Triple("study room picture", studyRoom to StudyRoomAdapter.ViewType.MESSAGE_IMAGE_RIGHT.ordinal, R.id.iv_message to R.id.riv_avatar))
        // 360dp at xxhdpi density 3.0 gives 1080 px, the exact width every row is measured at.
        val width = (360 * list.resources.displayMetrics.density).toInt()
        for ((name, made, ids) in rows) {
            // The cases hold different adapter classes, so each is cast to a common adapter type
            // to call onCreateViewHolder with the case's view type.
            @Suppress("UNCHECKED_CAST")
            val adapter = made.first as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val row = adapter.onCreateViewHolder(list, made.second).itemView
            val (message, avatar) = row.findViewById<View>(ids.first) to row.findViewById<View>(ids.second)
            // Content gives the message view a width: the text hello, or a 120×120 bitmap for an
            // image view; a message view that is neither a TextView nor an ImageView throws here.
            if (message is TextView) message.text = "hello" else (message as ImageView).setImageDrawable(
                BitmapDrawable(row.resources, Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)))
            // Exactly 1080 px wide and unspecified height, so the row takes its natural height
            // before being laid out at that size.
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            row.layout(0, 0, row.measuredWidth, row.measuredHeight)
            // left adds each view's left offset up the parent chain until it reaches the row, so
            // nested message and avatar views get x positions in row coordinates.
            val (m, a) = left(message, row) to left(avatar, row)
            // With width 1080: the message must start past 540, end at or before the avatar's left
            // edge, and the avatar must end past 972, all with non-zero widths.
            assertTrue("$name: message ($m..${m + message.width}) then avatar ($a..${a + avatar.width}) at the end of $width",
                message.width > 0 && avatar.width > 0 && m > width / 2 && m + message.width <= a && a + avatar.width > width * 9 / 10)
        }
    }
}
