/*
 * Binds one call-notice row in a chat: an optional time header, a rounded avatar, and a line of
 * text saying how a call ended. updateView chooses the text from status, and isCalling selects one
 * of two wordings for the same statuses. Both hang-up statuses show callTime as a two-field
 * duration. Display options are built once per holder in init and reused for every avatar load.
 * The avatar click listener is replaced on every update, so it always uses the latest userId.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import java.util.Formatter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

open class ChatMessageCallNoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val dateView: TextView
    private val avatarView: ImageView
    private val callNoticeView: TextView
    private val displayOptions: DisplayImageOptions

    init {
        dateView = itemView.findViewById(R.id.text_view_date)
        avatarView = itemView.findViewById(R.id.image_view_avatar)
        callNoticeView = itemView.findViewById(R.id.text_view_chat_call_notice)
        // Rounded avatar with the default avatar for loading, empty uri and failure, cached in memory and on disk
        val builder = DisplayImageOptions.Builder()
        // The corner radius is half the dimension, e.g. a 40px dimen gives a 20px radius.
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.avatar_medium_corner_radius) / 2))
        builder.showImageOnLoading(R.drawable.vd_avatar_medium_default)
        builder.showImageForEmptyUri(R.drawable.vd_avatar_medium_default)
        builder.showImageOnFail(R.drawable.vd_avatar_medium_default)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        displayOptions = builder.build()
    }

    /**
     * userId has a default but sits before required parameters, so callers can omit it only by
     * naming the arguments that follow.
     */
    fun updateView(status: String?,
                   avatarUrl: String?,
                   userId: String? = null,
                   showTime: Boolean,
                   timestamp: Long,
                   isCalling: Boolean,
                   callTime: Long?) {
        if (showTime) {
            val timeStr = DateFormatter.formatChatTime(timestamp)
            // The header is hidden when the formatter gives null or empty text, even though
            // showTime asked for it.
            dateView.visibility = if (timeStr.isNullOrEmpty()) View.GONE else View.VISIBLE
            dateView.text = timeStr
        } else {
            dateView.visibility = View.GONE
        }
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions)
        bindAvatarClick(userId)
        if (isCalling) {
            // A null or unknown status falls through to the else text.
            when(status) {
                "calling_party_hang_up", "called_party_hang_up" -> {
                    // A null callTime shows as 00:00.
                    callNoticeView.text = "通话时长 ${formatDuration(callTime ?: 0L)}"
                }
                "called_party_refuse" -> {
                    callNoticeView.text = "对方已拒绝"
                }
                "calling_party_cancel" -> {
                    callNoticeView.text = "已取消"
                }
                "calling_party_cancel_for_overtime" -> {
                    callNoticeView.text = "对方无应答"
                }
                "called_party_busy" -> {
                    callNoticeView.text = "对方忙线中"
                }
                else -> {
                    callNoticeView.text = "已取消"
                }
            }
        } else {
            // Here calling_party_cancel_for_overtime gets the same text as calling_party_cancel.
            when(status) {
                "calling_party_hang_up", "called_party_hang_up" -> {
                    callNoticeView.text = "通话时长 ${formatDuration(callTime ?: 0L)}"
                }
                "called_party_refuse" -> {
                    callNoticeView.text = "已拒绝"
                }
                "calling_party_cancel" -> {
                    callNoticeView.text = "对方已取消"
                }
                "called_party_busy" -> {
                    callNoticeView.text = "忙线未接听"
                }
                "calling_party_cancel_for_overtime" -> {
                    callNoticeView.text = "对方已取消"
                }
                else -> {
                    callNoticeView.text = "已取消"
                }
            }
        }
    }

    /**
     * The first field is duration/60 and the second is duration%60, e.g. 125 gives "02:05". The
     * first field is not split into hours, so 3725 gives "62:05".
     */
    private fun formatDuration(duration: Long): String = Formatter().format("%02d:%02d", duration/60, duration%60).toString()

    private fun bindAvatarClick(userId: String?) {
        avatarView.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // This checks the runtime type of the holder, so a CallNoticeViewHolder instance
                // always opens the editor, whatever userId is.
                if (this@ChatMessageCallNoticeViewHolder is CallNoticeViewHolder) {
                    EditBasicInfoFragment.FACTORY.create().postShowEvent()
                } else if (!userId.isNullOrEmpty()) {
                    // The profile URL is tagged with "direct_message" as the source, with null for
                    // the last argument.
                    val url = UrlParams.appendTrackingParams(
                        ActivityUrls.profileUrl(userId),
                        "direct_message",
                        null)
                    BrowserFragment.newInstance(url).postShowEvent()
                }
            }
        })
    }
}
