/*
 * Renders one voice message row: an optional timestamp, a circular avatar, a duration bubble sized
 * by length, a playing animation, and send status with a retry icon. updateView drives every part;
 * taps on the bubble hand the voice URL to the shared VoiceChatPlayer, which calls back through
 * AnimationCallback to start or stop the icon's frame animation. Because holders are reused,
 * updateView checks whether the player is already on this message's URL and rebinds every
 * listener. Send state comes from the message status together with the ids MessageSender reports
 * as still sending, and a confirmed retry posts the message on RxBus.
 */
package com.dorveria.handshake.feature.chat.view.viewholder

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.feature.chat.model.MessageWithPosition
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.module.util.view.dimension.translateToDipInt
import java.io.File

open class ChatMessageVoiceViewHolder(
    itemView: View,
    saAppViewScreenHelper: SensorsEventParams,
    private val pageId: Int,
    private val isCoffee: Boolean,
    private val controller: VoiceChatPlayer?
) : BaseViewHolder(itemView), VoiceChatPlayer.AnimationCallback {

    private val timeView: TextView? = findViewById(R.id.tv_chat_time) as TextView?
    private val avatarView: ImageView? = findViewById(R.id.iv_user_profile) as ImageView?

    private val durationView: TextView? = findViewById(R.id.tv_duration) as TextView?
    private val voiceIconView: ImageView? = itemView.findViewById(R.id.iv_voice_icon) as ImageView?
    private val progressBar: ProgressBar? =
        findViewById(R.id.progress_circular) as ProgressBar?
    private val retryView: ImageView? = findViewById(R.id.iv_retry) as ImageView?

    private val voiceAnimation: AnimationDrawable? = voiceIconView?.background as? AnimationDrawable

    /**
     * Corner radius is half of relation_image_size, so square avatars are drawn as circles; one
     * placeholder covers loading, empty URL and failure, and images are cached in memory and on
     * disk.
     */
    private val displayOptions: com.nostra13.universalimageloader.core.DisplayImageOptions = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        .displayer(
            com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.relation_image_size) / 2
            )
        )
        .showImageOnLoading(R.drawable.user_placeholder)
        .showImageForEmptyUri(R.drawable.user_placeholder)
        .showImageOnFail(R.drawable.user_placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun updateView(emMessage: EMMessage,
                   coverUrl: String?,
                   targetId: String? = null,
                   isProfilePageSupported: Boolean,
                   isFirst: Boolean,
                   currentTime: Long,
                   isCoffee: Boolean,
                   extra: String?) {
        updateTime(isFirst, currentTime)
        if (avatarView != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(
                    coverUrl,
                    avatarView,
                    displayOptions
                )
        }
        // Computed once per bind and captured by the tap listener and the playback check below, so
        // both use the same source.
        val voiceUrl = getVoiceUrl(emMessage)
        durationView?.apply {
            val body = emMessage.body as? EMVoiceMessageBody
            // Length of the voice body, or 0 when the body is not a voice body; it feeds both the
            // label and the bubble width.
            val duration = body?.length ?: 0
            text = "   " + duration + "\"   "
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, v: View?) {
                    // A null controller makes taps do nothing; otherwise the player receives this
                    // holder as its animation callback.
                    controller?.play(voiceUrl, this@ChatMessageVoiceViewHolder)
                }
            })
            this.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // the holder's own flag decides, the parameter only picks source and extra
                    if (!this@ChatMessageVoiceViewHolder.isCoffee) {
                        val popwindow = MessageMenuPopupWindow(pageId,
                            emMessage, targetId, getSourceName(isCoffee),
                            itemView.context, this@ChatMessageVoiceViewHolder.isCoffee,
                            hideCopy = true,
                            text = resolveText(isCoffee, extra)
                        )
                        popwindow.showAt(this@apply)
                    }
                    return true
                }
            })
            width = calculateWidth(this, duration)
        }
        // A reused holder may show a message that is still playing: then the player's callback is
        // pointed at this holder and the animation restarts; otherwise the animation stops on its
        // first frame.
        if (controller != null &&
                controller.isPlayingUrl(voiceUrl)) {
            controller.setCallback(this)
            onAnimationStart()
        } else {
            onAnimationStop()
        }

        updateStatus(emMessage)
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                if (isProfilePageSupported) {
                    // When profile pages are supported but targetId is null or empty, the tap does
                    // nothing; otherwise the profile URL gets tracking parameters with source
                    // direct_message and opens in a browser fragment.
                    if (!targetId.isNullOrEmpty()) {
                        val profileUrl = ActivityUrls.profileUrl(targetId)
                        val url =
                            UrlParams.appendTrackingParams(profileUrl, "direct_message", null)
                        BrowserFragment.newInstance(url).postShowEvent()
                    }
                } else {
                    // Without profile page support the tap opens the basic-info editor whatever
                    // targetId is.
                    EditBasicInfoFragment.newInstance().postShowEvent()
                }
            }
        })
    }

    private fun resolveText(isCoffee: Boolean, extra: String?): String? {
        return if (isCoffee) extra else null
    }

    private fun getSourceName(isCoffee: Boolean): String {
        return if (isCoffee) "coffee" else "private_chat"
    }

    private fun updateStatus(message: EMMessage) {
        val status = message.status()
        // A null status, or any status other than the three handled, leaves the progress bar and
        // retry icon as an earlier bind set them.
        if (status != null) {
            when (status) {
                // A created or in-progress message counts as sending only while its msgId is in
                // MessageSender's sending set; otherwise it shows the retry icon as failed.
                EMMessage.Status.CREATE, EMMessage.Status.INPROGRESS -> {
                    val inPending = MessageSender.getSendingMessageIds().contains(message.msgId)
                    setProgressVisible(inPending)
                    updateFailedView(!inPending, message)
                }
                EMMessage.Status.SUCCESS -> {
                    setProgressVisible(false)
                    updateFailedView(false, message)
                }
                EMMessage.Status.FAIL -> {
                    setProgressVisible(false)
                    updateFailedView(true, message)
                }
                else -> {
                }
            }
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hiding also clears the click listener, so a reused holder cannot retry a message it no
     * longer shows.
     */
    private fun updateFailedView(show: Boolean, message: EMMessage) {
        retryView?.apply {
            if (show) {
                visibility = View.VISIBLE
                setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        BuilderDialogFragment.Builder()
                            .setTitle("确认重发此消息吗？")
                            .setSubtitle("重发")
                            .setConfirmText("取消")
                            .build()
                            .bindCancelButton()
                            .subscribe(rx.functions.Action1<Boolean> { clicked ->
                                if (clicked == true) {
                                    // Resends only when the dialog emits true; other values do
                                    // nothing, and errors go to IgnoreThrowableAction.
                                    resendIfFailed(message)
                                }
                            }, IgnoreThrowableAction())
                    }
                })
            } else {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    private fun resendIfFailed(message: EMMessage) {
        val isSuccess = message.status() == EMMessage.Status.SUCCESS
        // Status and sending set are checked again at confirm time because the message may have
        // succeeded or been resent while the dialog was open; the actual resend is left to whoever
        // receives MessageWithPosition with this pageId.
        if (!isSuccess && !MessageSender.getSendingMessageIds().contains(message.msgId)) {
            RxBus.post(MessageWithPosition(pageId, message))
        }
    }

    /**
     * Only the first message of a run shows a time, and even then the view is hidden when the
     * formatter returns null or empty text.
     */
    private fun updateTime(isFirst: Boolean, currentTime: Long) {
        timeView?.apply {
            if (isFirst) {
                val time: CharSequence? = DateFormatter.formatChatTime(currentTime)
                val visible = !time.isNullOrEmpty()
                visibility = if (visible) View.VISIBLE else View.GONE
                text = time
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Prefers the local file as a file URI when it exists and falls back to the remote URL;
     * returns null when the body is not a voice body.
     */
    private fun getVoiceUrl(message: EMMessage): String? {
        val voiceBody: EMFileMessageBody? = message.body as? EMVoiceMessageBody
        return voiceBody?.let {
            val file = File(it.localUrl)
            return@let if (file.exists()) Uri.fromFile(file).toString() else it.remoteUrl
        }
    }


    override fun onAnimationStart() {
        voiceAnimation?.start()
    }

    /**
     * Stopping alone keeps the frame last shown, so frame 0 is selected to reset the icon; the
     * frame count check avoids selecting from an empty animation.
     */
    override fun onAnimationStop() {
        voiceAnimation?.apply {
            stop()
            if (this.numberOfFrames > 0) {
                this.selectDrawable(0)
            }
        }
    }

    /**
     * Width grows in three linear pieces before translateToDipInt: duration 2 or less gives 208/3,
     * about 69.3; 10 gives (208 + 26·8)/3 = 416/3, about 138.7; past 10 each unit adds only 1, so
     * 20 gives 446/3, about 148.7. Zero and negative durations take the first piece.
     */
    private fun calculateWidth(view: View, duration: Int): Int {
        return if (duration <= 2) {
            view.translateToDipInt(208f / 3)
        } else if (duration <= 10) {
            view.translateToDipInt((208f + 26 * (duration - 2)) / 3)
        } else {
            view.translateToDipInt((416f + 3 * (duration - 10)) / 3)
        }
    }

}
