/*
 * Renders one Hyphenate image message in a study room chat list, for the sender's own side or
 * another member's side depending on isSelf. updateView is the single entry point. It sets the
 * time header, loads the sender avatar with Universal Image Loader and sets the job label. It then
 * loads the picture with Sketch into a box sized from the message's dimensions and resized again
 * once decoding completes, and wires a tap to the gallery and a long press to a menu popup. Last,
 * it reflects the send status: a loading overlay and a resend button that posts a MessageEvent on
 * RxBus tagged with pageId.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.chat.ChatClient
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import com.dorveria.handshake.square.model.ActivityUrls
import java.io.File
import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.CancelCause
import me.panpf.sketch.request.ErrorCause
import me.panpf.sketch.request.ImageFrom
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import me.panpf.sketch.decode.ImageAttrs
import me.panpf.sketch.request.DisplayListener
import me.panpf.sketch.shaper.RoundRectImageShaper

/**
 * isSelf hides the job label, disables the avatar tap and is the only case where a failed message
 * shows the resend button.
 */
open class StudyRoomMessageImageViewHolder(
    view: View,
    private val pageId: Int,
    private val isSelf: Boolean
) : BaseViewHolder(view) {

    private val timeView: TextView? = findView(R.id.tv_date)
    private val avatarView: ImageView? = findView(R.id.riv_avatar)
    private val statusView: TextView? = findView(R.id.tv_status)

    private val imageView: SketchImageView? = findView(R.id.iv_message)

    private val loadingView: ProgressBar? = findView(R.id.progress_circular)
    private val resendView: ImageView? = findView(R.id.iv_resend)

    // 图片展示相关的 imageLoader 和 displayOptions
    private val displayOptions = DisplayImageOptions.Builder()
        .displayer(
            RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.buddy_avatar_view_avatar_circle_border_width_1px) / 2
            )
        )
        .showImageOnLoading(R.drawable.ic_default_avatar)
        .showImageForEmptyUri(R.drawable.ic_default_avatar)
        .showImageOnFail(R.drawable.ic_default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    /**
     * Only onCompleted acts: it resizes the view to the decoded image's real size, replacing the
     * size taken from the message body before loading.
     */
    private val displayListener = object : DisplayListener {
        override fun onStarted() {
            // do nothing
        }

        override fun onCanceled(cause: CancelCause) {
            // do nothing
        }

        override fun onCompleted(drawable: Drawable, imageFrom: ImageFrom, imageAttrs: ImageAttrs) {
            imageView?.resizeView(imageAttrs.getWidth(), imageAttrs.getHeight())
        }

        override fun onError(cause: ErrorCause) {
            // do nothing
        }
    }

    fun updateView(
        emMessage: EMMessage,
        senderAvatarUrl: String?,
        isListenOnly: Boolean? = null,
        senderJob: String? = null,
        reportUrl: String? = null,
        showTime: Boolean = false,
        time: Long = 0,
        forbidAgency: Boolean,
        msgs: List<EMMessage>?
    ) {
        // 显示时间
        showTime(showTime, time)

        // 头像
        avatarView?.let {
            // A null or empty URL shows the default avatar, per the empty-uri option in
            // displayOptions.
            ImageLoader.getInstance().displayImage(senderAvatarUrl, it, displayOptions)
        }

        // 显示主持
        setStatusText(isListenOnly, senderJob)

        // The listener is set before the request is committed so onCompleted can resize this view.
        imageView?.let { imageView ->
            imageView.setDisplayListener(displayListener)
            // 展示图片
            val filePath = getImagePath(emMessage)
            // Only image bodies yield a path; otherwise the else branch clears both listeners so a
            // recycled holder keeps no handlers from its previous message.
            if (!filePath.isNullOrEmpty()) {
                val body = emMessage.body as? EMImageMessageBody

                if (body != null) {
                    // Sizing from the body before loading reserves the final box early; zero or
                    // missing dimensions leave the layout params as they were.
                    imageView.resizeView(body.width, body.height)
                }

                // Decodes as RGB_565 with a low-quality hint, animates GIFs, rounds corners by
                // 12dp and caps decoding at 135dp square; nothing loads until commit is called.
                val options =
                    Sketch.with(itemView.context).display(filePath, imageView)
                        .disableBitmapPool()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .decodeGifImage()
                        .lowQualityImage()
                        .shaper(RoundRectImageShaper(DisplayUtils.dpToPx(12f).toFloat()))
                        .inPreferQualityOverSpeed(false)
                        .maxSize(DisplayUtils.dpToPx(135f), DisplayUtils.dpToPx(135f))
                        .loadingImage(R.drawable.placeholder_white_16_9)
                        .errorImage(R.drawable.error_white_16_9)

                options.commit()

                // 大图浏览
                imageView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, view: View?) {
                        openGallery(msgs, emMessage)
                    }
                })

                // 长按
                imageView.setOnLongClickListener(
                    MessageLongClickListener(imageView, this, emMessage, msgs, reportUrl, isListenOnly, forbidAgency)
                )
            } else {
                imageView.setOnClickListener(null)
                imageView.setOnLongClickListener(null)
            }
        }

        // 进浏览器
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // reportUrl serves as the id passed to studyProfileUrl; own avatars and empty ids
                // do nothing on tap.
                if (!isSelf && reportUrl.isNullOrEmpty().not()) {
                    BrowserFragment.newInstance(ActivityUrls.studyProfileUrl(reportUrl ?: "")).postShowEvent()
                }
            }
        })

        // 刷新 message 的状态
        updateStatus(emMessage)
    }

    private fun isMessageCached(message: EMMessage): Boolean {
        return ChatClient.sentMessageIds.contains(message.msgId)
    }

    private fun updateStatus(message: EMMessage) {
        // CREATE and INPROGRESS show the spinner only for ids in ChatClient.sentMessageIds and
        // hide resend; SUCCESS hides both; FAIL hides the spinner and shows resend only when
        // isSelf; other statuses leave the views as they were.
        when (message.status()) {
            EMMessage.Status.CREATE,
            EMMessage.Status.INPROGRESS -> {
                updateLoading(isMessageCached(message))
                updateFailedView(false, message)
            }
            EMMessage.Status.SUCCESS -> {
                updateLoading(false)
                updateFailedView(false)
            }
            EMMessage.Status.FAIL -> {
                updateLoading(false)
                updateFailedView(isSelf, message)
            }
            else -> {
                // do nothing
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setStatusText(isListenOnly: Boolean?, senderJob: String?) {
        // Hidden for own messages or an empty job; the text is still set, with a fixed suffix when
        // isListenOnly is true.
        statusView?.visibility = if (isSelf || senderJob.isNullOrEmpty()) View.GONE else View.VISIBLE
        statusView?.text =
            "$senderJob${if (isListenOnly == true) "(旁听)" else ""}"
    }

    private fun openGallery(msgs: List<EMMessage>?, emMessage: EMMessage) {
        // The index is counted among image messages only, the same set mapNotNull keeps, so it
        // points at the tapped image: for msgs [text, A, text, B], tapping B gives index 1 in [A,
        // B].
        var index = msgs?.filter { getImagePath(it) != null }?.indexOf(emMessage) ?: 0
        val images = msgs?.mapNotNull { message ->
            val filePath = getImagePath(message)
            if (filePath != null) {
                val body = message.body as? EMImageMessageBody
                ImageUrlInfo(filePath, body?.remoteUrl, true)
            } else null
        } as? ArrayList<ImageUrlInfo>
        // No viewer opens when msgs is null or holds no images.
        if (!images.isNullOrEmpty()) {
            ImageViewerFragment.newInstanceFromModels(index, images).postShowEvent()
        }
    }

    private fun showTime(showTime: Boolean, time: Long) {
        timeView?.apply {
            if (showTime) {
                val formatTime = DateFormatter.formatChatTime(time)
                // An empty formatted time hides the header even when showTime is true.
                visibility = if (formatTime.isNullOrEmpty()) {
                    // 若未能获取到时间，则不展示
                    View.GONE
                } else {
                    View.VISIBLE
                }
                text = formatTime
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Fits the image into 48dp to 135dp along its longer side, keeping the aspect ratio. Take
     * dpToPx(135f) as 405 and dpToPx(48f) as 144. A 1000x500 image gives width min(1000,405)=405
     * and height 405/1000*500=202. A 60x30 image is raised to width 144 and height 72. A 300x600
     * image gives height 405 and width 202.
     */
    private fun ImageView.resizeView(width: Int?, height: Int?) {
        if (width != null && width != 0 && height != null && height != 0) {
            val lp = layoutParams
            val ratio = width * 1.0f / height
            val displayWidth: Int
            val displayHeight: Int

            when {
                ratio >= 1 -> {
                    displayWidth = maxOf(
                        minOf(width, DisplayUtils.dpToPx(135f)),
                        DisplayUtils.dpToPx(48f)
                    )
                    displayHeight = (displayWidth * 1.0f / width * height).toInt()
                }
                ratio < 1 -> {
                    displayHeight = maxOf(
                        minOf(height, DisplayUtils.dpToPx(135f)),
                        DisplayUtils.dpToPx(48f)
                    )
                    displayWidth = (displayHeight * 1.0f / height * width).toInt()
                }
                else -> {
                    displayWidth = 0
                    displayHeight = 0
                }
            }
            lp?.let {
                it.width = displayWidth
                it.height = displayHeight
                layoutParams = lp
            }
        }
    }

    private fun updateLoading(show: Boolean) {
        if (show) {
            loadingView?.visibility = View.VISIBLE
            // The 20% black filter dims the image while sending; the transparent filter in the
            // other branch clears it so recycled rows are not left dimmed.
            imageView?.setColorFilter(ResourcesCompat.getColor(itemView.resources, R.color.black_20, null))
        } else {
            loadingView?.visibility = View.GONE
            imageView?.setColorFilter(ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
        }
    }

    /**
     * message is needed only when enabled. A click posts a MessageEvent with this holder's pageId,
     * and disabling also removes the click listener.
     */
    private fun updateFailedView(enable: Boolean, message: EMMessage? = null) {
        resendView?.let {
            if (enable) {
                it.visibility = View.VISIBLE
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, view: View?) {
                        message?.let { message -> RxBus.post(MessageEvent(pageId, message)) }
                    }
                })
            } else {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * Prefers the local file when it exists on disk, otherwise the remote URL; non-image messages
     * give null, which callers treat as having no image.
     */
    private fun getImagePath(message: EMMessage): String? {
        val body = message.body as? EMImageMessageBody
        if (body != null) {
            return if (File(body.localUrl).exists()) {
                body.localUrl
            } else {
                body.remoteUrl
            }
        }

        return null
    }

    /**
     * A nested class, so it can read the holder's private pageId and isSelf.
     */
    private class MessageLongClickListener(
        private val imageView: SketchImageView,
        private val holder: StudyRoomMessageImageViewHolder,
        private val emMessage: EMMessage,
        msgs: List<EMMessage>?,
        private val reportUrl: String?,
        private val isListenOnly: Boolean?,
        private val forbidAgency: Boolean
    ) : View.OnLongClickListener {
        /**
         * The menu is read-only only for another member's message when that member is listen-only
         * and forbidAgency is set; returning true consumes the long press so no tap follows it.
         */
        override fun onLongClick(v: View?): Boolean {
            val messagePopupWindow = MessageMenuPopupWindow(
                holder.pageId,
                emMessage,
                reportUrl,
                "study_room",
                holder.itemView.context,
                holder.isSelf,
                canSave = true,
                isReadOnly = !holder.isSelf && isListenOnly == true && forbidAgency
            )
            messagePopupWindow.showAt(imageView)

            return true
        }
    }
}
