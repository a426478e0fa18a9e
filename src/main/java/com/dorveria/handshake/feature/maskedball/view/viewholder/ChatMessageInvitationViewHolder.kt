/*
 * Binds a received room-invitation chat message to its row: date, sender avatar, message line,
 * hint, cover image and status text all follow the InvitationInfo type, and only "topic_apply",
 * "join_room" and "listening" get text. Each updateView call sets every view again and replaces
 * the avatar and content click listeners, so a recycled holder takes on the current item's
 * handlers. Images go through the shared ImageLoader using two option sets built once in init. For
 * "topic_apply" the hint carries the start time, which formatDateTime turns into a relative day
 * plus HH:mm.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.InvitationInfo
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.analytics.bundle.UrlParams as UrlSourceHelper
import com.dorveria.handshake.feature.invitation.dialog.InviteRoomDialog
import com.dorveria.handshake.square.model.ActivityUrls
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * Declared open; the avatar click handler checks at click time whether the instance is a
 * MaskedBallSecondInvitationViewHolder.
 */
open class ChatMessageInvitationViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Every view is nullable and each use is null-checked, so binding skips any view that is null.
     */
    private val dateView: TextView? = findView(R.id.text_view_date)
    private val avatarView: ImageView? = findView(R.id.image_view_avatar)
    private val contentLayout: ConstraintLayout? = findView(R.id.constrain_layout_content)
    private val messageText: TextView? = findView(R.id.chat_message_receive_invitation_message)
    private val inviteHintText: TextView? = findView(R.id.chat_message_receive_invitation_hint)
    private val coverImage: ImageView? = findView(R.id.chat_message_receive_invitation_cover)
    private val statusText: TextView? = findView(R.id.chat_message_receive_invitation_status)

    private val avatarOptions: DisplayImageOptions
    private val coverOptions: DisplayImageOptions

    /**
     * The avatar corner radius is half the avatar_image_width dimension; for example, a width of
     * 80 px gives a radius of 40.
     */
    init {
        // Round avatar with the default avatar image as placeholder
        avatarOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.avatar_image_width) / 2))
            .showImageOnLoading(R.drawable.img_default_avatar)
            .showImageForEmptyUri(R.drawable.img_default_avatar)
            .showImageOnFail(R.drawable.img_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()

        // Cover image with a plain color as placeholder
        coverOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(getDrawable(R.color.avatar_background))
                .showImageForEmptyUri(getDrawable(R.color.avatar_background))
                .showImageOnFail(getDrawable(R.color.avatar_background))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()
    }

    /**
     * The ?. yields null when there is no context, which leaves the cover placeholders without a
     * drawable.
     */
    private fun getDrawable(resId: Int): Drawable? {
        return itemView.context?.run {
            ContextCompat.getDrawable(this, resId)
        }
    }

    private fun handleClickForConstrainLayoutContent(chatMessageInvitation: InvitationInfo) {
        contentLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The content tap only does something for the three invitation types, and only
                // when roomId is non-empty; it then posts an InviteRoomDialog for that room.
                when(chatMessageInvitation.type) {
                    "listening", "join_room", "topic_apply" -> {
                        chatMessageInvitation.roomId?.takeIf { it.isNotEmpty() }?.run {
                            InviteRoomDialog.newInstance(this).postEmptyEvent()
                        }
                    }
                }
            }
        })
    }

    /**
     * Must run on every bind. Unknown invitation types leave the message and status text null,
     * which clears text left over from a recycled row.
     */
    @SuppressLint("SetTextI18n")
    fun updateView(chatMessageInvitation: InvitationInfo, avatarUrl: String?,
                   userName: String? = null, isRelativeChat: Boolean, timeStamp: Long) {
        // The date row shows only in relative chats, and even then it hides itself when
        // DateFormatter returns null or empty.
        if (dateView != null) {
            if (isRelativeChat) {
                val date = DateFormatter.formatChatTime(timeStamp)
                dateView.visibility = if (!date.isNullOrEmpty()) View.VISIBLE else View.GONE
                dateView.text = date
            } else {
                dateView.visibility = View.GONE
            }
        }
        if (avatarView != null) {
            // A null avatarUrl makes ImageLoader show the empty-URI placeholder, which here is the
            // default avatar.
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarOptions)
        }
        setAvatarClickListener(userName)
        if (messageText != null) {
            val message = when(chatMessageInvitation.type) {
                "topic_apply" -> "邀请你一起参加：「${chatMessageInvitation.topicName}」"
                "join_room" -> "我正在聊这个：「${chatMessageInvitation.topicName}」"
                "listening" -> "来旁听这个吧：「${chatMessageInvitation.topicName}」"
                else -> null
            }
            messageText.text = message
        }
        inviteHintText?.run {
            // The string resource gets a black colour argument plus the time phrase: a fixed word
            // for live invites, the formatted start for "topic_apply", and empty for other types.
            HtmlFormat.setStringRes(this, R.string.maskedball_invite_room,
                    HtmlFormat.toColorArg(R.color.black),
                    getStatusDescription(chatMessageInvitation))
        }

        if (coverImage != null) {
            ImageLoader.getInstance().displayImage(chatMessageInvitation.coverUrl, coverImage, coverOptions)
        }
        if (statusText != null) {
            val status = when(chatMessageInvitation.type) {
                "topic_apply" -> "点此报名会优先和我分在同一房间，一起连麦爪级长得快。"
                "join_room" -> "有空位速来，手慢无，一起连麦爪级长得快。"
                "listening" -> "我也在这个房间哦。"
                else -> null
            }
            statusText.text = status
        }
        // This is registered last, and the listener captures this bind's invitation.
        handleClickForConstrainLayoutContent(chatMessageInvitation)
    }

    private fun getStatusDescription(invitation: InvitationInfo): String {
        return when(invitation.type) {
            "listening", "join_room" -> "现在"
            "topic_apply" -> formatDateTime(invitation.startTime, invitation.endTime)
            else -> ""
        }
    }

    private fun setAvatarClickListener(userName: String?) {
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // A MaskedBallSecondInvitationViewHolder opens the basic-info editor whatever
                // userName is. Other holders open the user's profile page with "direct_message"
                // tracking, or do nothing when userName is null or empty.
                if (this@ChatMessageInvitationViewHolder is MaskedBallSecondInvitationViewHolder) {
                    EditBasicInfoFragment.newInstance().postShowEvent()
                } else if (!userName.isNullOrEmpty()) {
                    BrowserFragment.newInstance(
                            UrlSourceHelper.appendTrackingParams(ActivityUrls.profileUrl(userName), "direct_message", null))
                            .postShowEvent()
                }
            }
        })
    }

    // Formats the start time as "<day> HH:mm", with today and tomorrow written out as words
    private fun formatDateTime(startTimeString: String?, endTimeString: String?): String {
        // The start date, today and tomorrow all use this one pattern so they can be compared as
        // plain strings. For example, a start falling on the day after now matches tomorrow and
        // yields the tomorrow word, a space, then HH:mm.
        val dateFormat = "yyyy年M月d日"
        // The same ISO-8601 input with a zone offset is parsed twice, once for the date part and
        // once for the time part.
        val dateString = DateFormatter.formatDate(
                text = startTimeString,
                inputPattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                outputPattern = dateFormat
        )
        val timeString = DateFormatter.formatDate(
                text = startTimeString,
                inputPattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                outputPattern = "HH:mm"
        )
        val today = DateFormatter.formatTimestamp(System.currentTimeMillis(), dateFormat)
        // The offset 24*60*60*1000 is 86,400,000 ms, which fits in an Int.
        val tomorrow = DateFormatter.formatTimestamp(
                timestamp = System.currentTimeMillis(),
                outputPattern = dateFormat,
                offsetMillis = 24 * 60 * 60 * 1000
        )
        val dateString2 = getRelativeDay(dateString, today, tomorrow)
        // When the date is neither today nor tomorrow, the full formatted date is kept; a null
        // value is written as "null" by the string template.
        return "$dateString2 $timeString"
    }

    private fun getRelativeDay(dateString: String?, today: String?, tomorrow: String?): String? {
        // The match uses equality, so a null dateString only matches when today or tomorrow is
        // also null.
        return when(dateString) {
            today -> "今天"
            tomorrow -> "明天"
            else -> dateString
        }
    }
}
