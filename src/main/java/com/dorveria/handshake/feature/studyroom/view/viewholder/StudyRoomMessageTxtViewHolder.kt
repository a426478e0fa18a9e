/*
 * Binds one text chat message row: an optional time header, a round avatar, a nickname and the
 * message body. updateView is the entry point for each bind. It sets every view and installs new
 * listeners, so each handler holds the current message and user id. In linkable mode,
 * TextLinkifier colours the links and routes taps to clickedCallBack, which opens the URL in a
 * BrowserFragment and reports the click through the tracking helper; a long press opens the
 * message menu. Otherwise the body is plain text, and a tap only reports a screen view through
 * sendScreenView.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.TextLinkifier
import com.dorveria.handshake.common.text.UrlUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.popup.view.helper.TextLinkTouchListener
import com.dorveria.handshake.common.view.fragment.FDFragment

import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.app.sensors.track.util.trackClick
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

open class StudyRoomMessageTxtViewHolder(
        itemView: View,
        private val saAppViewScreenHelper: SensorsEventParams,
        private val pageId: Int = 0,
        private val hideNickname: Boolean = true) : BaseViewHolder(itemView) {

    /**
     * Each view is cast to a nullable type, and every use goes through a safe call, so a layout
     * without one of these ids skips that part of the binding.
     */
    private val timeView = findView(R.id.time_text_view) as TextView?
    private val avatarView = findView(R.id.avatar_image_view) as ImageView?
    private val nicknameView = findView(R.id.nickname_text_view) as TextView?
    private val contentView = findView(R.id.content_text_view) as TextView?

    private val imageOptions: DisplayImageOptions = DisplayImageOptions.Builder().let { builder ->
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.room_avatar_image_size) / 2))
        // The corner radius is half the avatar dimension, which draws a square avatar as a circle.
        // The default avatar appears while loading, for an empty URI and on failure.
        builder.showImageOnLoading(R.drawable.img_default_avatar)
        builder.showImageForEmptyUri(R.drawable.img_default_avatar)
        builder.showImageOnFail(R.drawable.img_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.build()
    }

    /**
     * 显示消息内容
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun updateView(
            groupChatMessageTxt: ChatMessageWrapper,
            imageUrl: String?,
            isMentor: Boolean? = null,
            nickname: String? = null,
            userId: String? = null,
            isSelf: Boolean,
            isLinkable: Boolean = true,
            showTime: Boolean,
            time: Long,
            isRecallable: Boolean) {
        // The header is shown only when showTime is set and the formatter returns non-empty text.
        // Every other path sets GONE, so a recycled row never keeps an earlier timestamp visible.
        timeView?.apply {
            if (showTime) {
                val timeStr = DateFormatter.formatChatTime(time)
                visibility = if (timeStr.isNullOrEmpty()) View.GONE else View.VISIBLE
                text = timeStr
            } else visibility = View.GONE
        }
        avatarView?.let { ImageLoader.getInstance().displayImage(imageUrl, it, imageOptions) }
        bindNickname(isMentor, nickname)
        // Linkable mode renders the links and installs a touch listener that handles the long
        // press.
        if (isLinkable) {
            contentView?.let { TextLinkifier.setLinkedText(it, groupChatMessageTxt.text, ::clickedCallBack, ContextCompat.getColor(itemView.context, R.color.focus_blue_color)) }
            // The menu gets hideNickname, and kickOut is offered only when nicknames are shown,
            // the mentor flag is exactly true and the message is recallable. The isLinkable term
            // is always true inside this branch.
            contentView?.setOnTouchListener(TextLinkTouchListener(longClickListener = View.OnLongClickListener {
                groupChatMessageTxt.message?.let {
                    MessageMenuPopupWindow(
                            pageId,
                            it,
                            userId,
                            "study_room",
                            itemView.context,
                            hideNickname,
                            canSave = false,
                            kickOut = (!hideNickname && isLinkable && isMentor == true && isRecallable)
                    ).showAt(contentView)
                }
                // The long press returns false, which reports it as not consumed to whatever
                // invokes this listener.
                false
            }))
        } else {
            // Non-linkable text is set as is, with no link spans and no long-press menu.
            contentView?.text = groupChatMessageTxt.text
            contentView?.setOnTouchListener(TextLinkTouchListener(clickListener = object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    sendScreenView()
                }
            }))
        }
        // The avatar opens the profile page only when nicknames are shown and userId is neither
        // null nor empty.
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (hideNickname) return
                if (!userId.isNullOrEmpty()) {
                    BrowserFragment.newInstance(ActivityUrls.studyProfileUrl(userId))
                            .postShowEvent()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindNickname(isMentor: Boolean?, nickname: String?) {
        // The row is hidden when nicknames are suppressed or the nickname is missing. The text is
        // still set, and the suffix is added only when isMentor is exactly true.
        nicknameView?.visibility = if (hideNickname || nickname.isNullOrEmpty()) View.GONE else View.VISIBLE
        nicknameView?.text = "${nickname}${if (isMentor == true) "(旁听)" else ""}"
    }

    private fun sendScreenView() {
        // This does nothing unless the context is a GKActivity whose secondary fragment is a
        // FDFragment.
        val activity = itemView.context as? GKActivity
        activity?.secondaryFragment?.let {
            if (it is FDFragment) {
                it.tracker.trackViewScreen()
            }
        }
    }

    /**
     * The browser receives the URL after UrlUtils.withHttpScheme, but the tracking event records
     * the URL exactly as the link text supplied it.
     */
    private fun clickedCallBack(url: String) {
        BrowserFragment.newInstance(UrlUtils.withHttpScheme(url))
                .postShowEvent()
        saAppViewScreenHelper.trackClick(hashMapOf<String, Any>("element_content" to url))
    }
}
