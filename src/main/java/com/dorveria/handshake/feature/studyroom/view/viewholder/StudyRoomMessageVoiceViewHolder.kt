/*
 * Binds one voice message row: the time header, avatar, nickname, a duration bubble whose width
 * follows the clip length, the voice icon animation, the send state and an unread marker.
 * updateView runs on each bind. The isLeft flag, fixed at construction, selects the nickname
 * visibility, the avatar and long-press behaviour and the icon drawable. Taps leave this class
 * only as RxBus posts tagged with pageId: a MessageEvent when the bubble is tapped, and a
 * MessageWithPosition when a resend is confirmed. The playing message id is passed in on each bind
 * rather than stored, so the animation starts or stops only when the list rebinds the row.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.chat.model.MessageWithPosition
import com.dorveria.handshake.room.MessageEvent
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.module.util.view.dimension.translateToDipInt
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

open class StudyRoomMessageVoiceViewHolder(
    itemView: View,
    private val pageId: Int,
    private val isLeft: Boolean
) : BaseViewHolder(itemView) {

    /**
     * Every view is nullable, and each step below skips a view its layout lacks; voiceIcon is
     * fetched with findViewById directly.
     */
    private val timeView = findView(R.id.time_text_view) as TextView?
    private val avatarView = findView(R.id.avatar_image_view) as ImageView?
    private val nicknameView = findView(R.id.nickname_text_view) as TextView?
    private val durationView = findView(R.id.content_text_view) as TextView?
    private val voiceIcon: ImageView? = itemView.findViewById(R.id.voice_icon_image_view)
    private val progressBar = findView(R.id.progress_circular) as ProgressBar?
    private val resendView = findView(R.id.resend_view) as ImageView?
    private val unreadView = findView(R.id.unread_image_view) as ImageView?

    private val imageOptions: DisplayImageOptions = DisplayImageOptions.Builder().let { builder ->
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.room_avatar_image_size) / 2))
        // These are the same round-avatar options as the text row: the default image appears while
        // loading, for an empty URI and on failure, and results are cached in memory and on disk.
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
        emMessage: EMMessage,
        imageUrl: String?,
        isMentor: Boolean? = null,
        nickname: String? = null,
        userId: String? = null,
        showTime: Boolean,
        time: Long,
        isRecallable: Boolean,
        playingMessageId: String?
    ) {
        bindTime(showTime, time)
        avatarView?.let { ImageLoader.getInstance().displayImage(imageUrl, it, imageOptions) }
        bindNickname(isMentor, nickname)
        durationView?.let {
            // The length comes from an EMVoiceMessageBody. Any other body type gives 0, which
            // falls into the narrowest bubble width below.
            val duration = when (val body = emMessage.body) {
                is EMVoiceMessageBody -> body.length
                else -> 0
            }
            // The number is padded with spaces on both sides and ends with a double-quote mark.
            it.text = "   $duration\"   "
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    // pageId is the value given to the constructor, not looked up at click time.
                    RxBus.post(MessageEvent(pageId, emMessage, true))
                }
            })
            // The menu appears only when isLeft is false, yet the handler returns true in both
            // cases, so the long press is always consumed. kickOut also requires the mentor flag
            // to be exactly true and the message to be recallable.
            it.setOnLongClickListener { _ ->
                if (!isLeft) {
                    MessageMenuPopupWindow(
                        pageId,
                        emMessage,
                        userId,
                        "study_room",
                        itemView.context,
                        isLeft,
                        inviteOnMic = true,
                        kickOut = (!isLeft && isMentor == true && isRecallable)
                    ).showAt(it)
                }
                return@setOnLongClickListener true
            }
            // The width is set after the text and listeners, using the same duration that was
            // shown.
            it.setWidth(calcBubbleWidth(it, duration))
        }
        // The animation runs only when a non-empty playing id equals this message's id. Every
        // other bind resets the icon, which stops an animation left from a recycled row.
        if (!playingMessageId.isNullOrEmpty() && playingMessageId == emMessage.msgId) {
            playVoiceAnimation()
        } else resetVoiceIcon()
        updateSendStatus(emMessage)
        // The avatar opens the profile page only for rows where isLeft is false and userId is
        // non-empty.
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (isLeft) return
                if (!userId.isNullOrEmpty()) {
                    BrowserFragment.newInstance(ActivityUrls.studyProfileUrl(userId))
                            .postShowEvent()
                }
            }
        })
        // The unread marker is refreshed last, from the message's own listened flag.
        updateUnreadView(emMessage)
    }

    @SuppressLint("SetTextI18n")
    private fun bindNickname(isMentor: Boolean?, nickname: String?) {
        // The nickname is hidden when isLeft is true or the name is missing, and the text is set
        // either way.
        nicknameView?.visibility = if (isLeft || nickname.isNullOrEmpty()) View.GONE else View.VISIBLE
        nicknameView?.text = "${nickname}${if (isMentor == true) "(旁听)" else ""}"
    }

    private fun bindTime(showTime: Boolean, time: Long) {
        timeView?.apply {
            if (showTime) {
                val timeStr = DateFormatter.formatChatTime(time)
                visibility = if (timeStr.isNullOrEmpty()) View.GONE else View.VISIBLE
                text = timeStr
            } else visibility = View.GONE
        }
    }

    // The bubble grows with the voice length, more slowly after ten seconds
    private fun calcBubbleWidth(view: View, duration: Int): Int {
        // Here are some values passed to translateToDipInt. 0 to 2 seconds give 52/0.75 ≈ 69.3. 6
        // seconds give (4*26+208)/3 = 104. 10 seconds give 416/3 ≈ 138.7. 20 seconds give
        // (30+416)/3 ≈ 148.7. The branches meet at 2 and 10, so the width never jumps.
        return when {
            duration <= 2 -> view.translateToDipInt(52.0f / 0.75f)
            duration <= 10 -> view.translateToDipInt(((duration - 2) * 26 + 208) / 3.0f)
            else -> view.translateToDipInt(((duration - 10) * 3 + 416) / 3.0f)
        }
    }

    private fun playVoiceAnimation() {
        voiceIcon?.apply {
            // Clearing the background first makes setBackgroundResource load the drawable again
            // even when the resource id is unchanged, so a fresh AnimationDrawable starts from its
            // first frame.
            background = null
            setBackgroundResource(if (isLeft) R.drawable.im_voice_left else R.drawable.im_voice_right)
            (background as? AnimationDrawable)?.start()
        }
    }

    private fun resetVoiceIcon() {
        voiceIcon?.apply {
            // Reloading without calling start leaves a new drawable that is not running in place
            // of any animation in progress.
            background = null
            setBackgroundResource(if (isLeft) R.drawable.im_voice_left else R.drawable.im_voice_right)
        }
    }

    private fun showProgress(shouldShow: Boolean) {
        // GONE rather than INVISIBLE, so a hidden spinner takes no space in the row.
        progressBar?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun updateFailedView(shouldShow: Boolean, message: EMMessage) {
        resendView?.apply {
            // When shown, a tap opens a confirmation dialog, and only a result of exactly true
            // triggers downloadIfNeeded. IgnoreThrowableAction drops any errors from the dialog
            // stream.
            if (shouldShow) {
                visibility = View.VISIBLE
                setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, view: View?) {
                        val builder = BuilderDialogFragment.Builder()
                        builder.setTitle("确认重发此消息吗？")
                        builder.setSubtitle("重发")
                        builder.setConfirmText("取消")
                        builder.build()
                            .bindCancelButton()
                            .subscribe({ confirm ->
                                if (confirm == true) {
                                    downloadIfNeeded(message)
                                }
                            }, IgnoreThrowableAction())
                    }
                })
            } else {
                // The listener is cleared as well, so a recycled row cannot resend a message it no
                // longer shows.
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    private fun downloadIfNeeded(message: EMMessage) {
        // The resend request is posted only when the message has not succeeded and the sender is
        // not already sending it. Repeated confirmations during a resend therefore post nothing
        // more.
        if (message.status() != EMMessage.Status.SUCCESS &&
            !MessageSender.getSendingMessageIds().contains(message.msgId)
        ) {
            RxBus.post(MessageWithPosition(pageId, message))
        }
    }

    private fun updateSendStatus(message: EMMessage) {
        // When the status is null, the progress and resend views keep whatever state the previous
        // bind left them in.
        val status = message.status()
        if (status != null)
            when (status) {
                EMMessage.Status.CREATE, EMMessage.Status.INPROGRESS -> {
                    // A message in CREATE or INPROGRESS shows progress only while the sender
                    // tracks its id. A message in that state that the sender no longer tracks
                    // shows the resend button instead.
                    val shouldShow = (MessageSender.getSendingMessageIds().contains(message.msgId))
                    showProgress(shouldShow)
                    updateFailedView(!shouldShow, message)
                }
                EMMessage.Status.SUCCESS -> {
                    showProgress(false)
                    updateFailedView(false, message)
                }
                EMMessage.Status.FAIL -> {
                    showProgress(false)
                    updateFailedView(true, message)
                }
            }
    }

    private fun updateUnreadView(message: EMMessage) {
        unreadView?.apply {
            // The marker stays visible until the message is flagged as listened.
            visibility = if (message.isListened) View.GONE else View.VISIBLE
        }
    }
}
