/*
 * Renders one image chat message as a list row: an optional timestamp, a rounded avatar, a
 * size-bounded rounded thumbnail and a send-status overlay with a resend button. updateView is the
 * single bind entry point; it sets the time, loads the avatar through Universal Image Loader,
 * shows the image through Sketch, wires tap (full-screen viewer over the sibling image messages)
 * and long-press (message menu popup), and applies the send status last. The thumbnail is sized
 * twice: first from the message body's stored width and height, then again from the decoded image
 * in displayListener. Several branches behave differently when the instance is a
 * MaskedBallBorderedImageViewHolder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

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
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import com.dorveria.handshake.app.report.RoomTypeHelper
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.feature.maskedball.model.RoleUser
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.view.helper.ChatImageHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView
import java.io.File
import kotlin.math.min
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import me.panpf.sketch.decode.ImageAttrs
import me.panpf.sketch.request.CancelCause
import me.panpf.sketch.request.DisplayListener
import me.panpf.sketch.request.ErrorCause
import me.panpf.sketch.request.ImageFrom
import me.panpf.sketch.shaper.RoundRectImageShaper

/**
 * The class is open, and branches test for the MaskedBallBorderedImageViewHolder subclass; isMine
 * controls avatar taps and the kick-out menu option, while pageId, allowAction and extra are
 * passed through to resend events and the popup menu.
 */
open class ChatMessageImageViewHolder(
    itemView: View,
    private val pageId: Int,
    private val isMine: Boolean = false,
    saAppViewScreenHelper: SensorsEventParams,
    private val allowAction: Boolean,
    private val extra: Boolean? = null
) : BaseViewHolder(itemView) {

    /**
     * Each lookup is cast to a nullable type and every later use goes through a null-safe call, so
     * a layout that lacks one of these views still binds.
     */
    private val timeView = findView(R.id.timeTextView) as TextView?
    private val avatarView = findView(R.id.avatarImageView) as ImageView?
    private val imageView = findView(R.id.imageView) as SketchImageView?
    private val progressBar = findView(R.id.progress_circular) as ProgressBar?
    private val resendView = findView(R.id.resendImageView) as ImageView?

    private val displayOptions: DisplayImageOptions =
        DisplayImageOptions.Builder().apply {
            // The corner radius is half the avatar dimension, so a 108 px dimension gives a 54 px
            // radius, which turns a square avatar of that height into a circle.
            displayer(
                RoundedBitmapDisplayer(
                    itemView.resources.getDimensionPixelSize(R.dimen.avatar_view_height_size_36dp) / 2
                )
            )
            // The same default avatar stands in while loading, for a null or empty URL and after a
            // failure.
            showImageOnLoading(R.drawable.ic_default_avatar)
            showImageForEmptyUri(R.drawable.ic_default_avatar)
            showImageOnFail(R.drawable.ic_default_avatar)
            cacheInMemory(true)
            cacheOnDisk(true)
        }.build()

    /**
     * Matches on the message id against ChatImageHelper.sentMessageIds, not on anything inside the
     * image body.
     */
    private fun isImageCached(emMessageImageBody: EMMessage): Boolean {
        return ChatImageHelper.sentMessageIds.contains(
            emMessageImageBody.msgId
        )
    }

    private fun updateSendStatus(emMessage: EMMessage) {
        when (emMessage.status()) {
            EMMessage.Status.SUCCESS -> {
                updateLoadingView(false)
                updateFailedView(false)
            }
            // A failed send shows the resend button only in the bordered subclass; the base holder
            // just hides the spinner.
            EMMessage.Status.FAIL -> {
                updateLoadingView(false)
                updateFailedView(
                    this is MaskedBallBorderedImageViewHolder,
                    emMessage
                )
            }
            else -> {
                // For any other status, an id listed in sentMessageIds shows the spinner and
                // dimming, while an unlisted one shows neither and, in the bordered subclass,
                // shows resend instead.
                val isImageCached = isImageCached(emMessage)
                updateLoadingView(isImageCached)
                updateFailedView(
                    this is MaskedBallBorderedImageViewHolder && !isImageCached,
                    emMessage
                )
            }
        }
    }

    /**
     * Both image branches reset the click and long-click listeners, so a reused holder never keeps
     * the handlers bound for a previous message.
     */
    fun updateView(
        emMessage: EMMessage,
        avatarUrl: String?,
        nick: String? = null,
        showTime: Boolean = false,
        time: Long = 0,
        extraMessageList: List<EMMessage>?,
        imageUrlSelf: String? = null,
        imageUrlOther: String? = null,
        fromSelf: Boolean = false,
        audioUrl: String? = null,
        fromRole: RoleUser? = null,
        toRole: RoleUser? = null
    ) {
        updateTimeView(showTime, time)
        avatarView?.let {
            ImageLoader.getInstance().displayImage(avatarUrl, it, displayOptions)
        }
        imageView?.let {
            // The listener is attached before display so that onCompleted can resize the view once
            // the real bitmap size is known.
            it.setDisplayListener(displayListener)
            val imageUrl = getImageUrl(emMessage)
            if (imageUrl.isNullOrEmpty().not()) {
                val emMessageImageBody = emMessage.body as? EMImageMessageBody
                // Pre-sizing from the body's stored dimensions reserves roughly the right space
                // before decoding finishes, which limits the row changing height.
                emMessageImageBody?.let { imageMessage ->
                    resizeImageView(it, imageMessage.width, imageMessage.height)
                }
                // RGB_565 uses 2 bytes per pixel instead of 4, GIFs are decoded as animations, and
                // the 135 dp max size matches the cap applied in resizeImageView.
                Sketch.with(itemView.context)
                    .display(imageUrl, it).apply {
                        disableBitmapPool()
                        bitmapConfig(Bitmap.Config.RGB_565)
                        decodeGifImage()
                        lowQualityImage()
                        shaper(RoundRectImageShaper(DisplayUtils.dpToPx(12f).toFloat()))
                        inPreferQualityOverSpeed(false)
                        maxSize(
                            DisplayUtils.dpToPx(135f),
                            DisplayUtils.dpToPx(135f)
                        )
                        loadingImage(R.drawable.transparent)
                        errorImage(R.drawable.ic_load_failed)
                        commit()
                    }
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, v: View?) {
                        openImagePreview(
                            extraMessageList,
                            emMessage
                        )
                    }
                })
                it.setOnLongClickListener(
                    ImageLongClickListener(
                        it,
                        this,
                        emMessage,
                        extraMessageList,
                        nick,
                        fromRole,
                        fromSelf,
                        audioUrl,
                        imageUrlSelf,
                        imageUrlOther,
                        toRole
                    )
                )
            } else {
                // Without an image URL the thumbnail gets no tap or long-press handling at all.
                it.setOnClickListener(null)
                it.setOnLongClickListener(null)
            }
        }
        if (!isMine) {
            avatarView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View?) {
                    // The bordered subclass opens EditBasicInfoFragment; other holders open the
                    // sender's profile page in the in-app browser with the "direct_message"
                    // tracking tag, and do nothing when nick is null or empty.
                    if (this@ChatMessageImageViewHolder is MaskedBallBorderedImageViewHolder) {
                        EditBasicInfoFragment.newInstance().postShowEvent()
                    } else {
                        if (!nick.isNullOrEmpty()) {
                            BrowserFragment.newInstance(
                                UrlParams.appendTrackingParams(
                                    ActivityUrls.profileUrl(
                                        nick
                                    ),
                                    "direct_message",
                                    null
                                )
                            ).postShowEvent()
                        }
                    }
                }
            })
        }

        // Runs after the image is bound so that the dimming filter applies to the thumbnail that
        // was just displayed.
        updateSendStatus(emMessage)
    }

    private fun openImagePreview(
        extraMessageList: List<EMMessage>?,
        emMessage: EMMessage
    ) {
        // The index is taken within the image-only list; for [text, imgA, imgB] with imgB tapped,
        // the filtered list is [imgA, imgB] and the index is 1. A null list gives index 0 and no
        // viewer.
        val index = extraMessageList?.filter { getImageUrl(it) != null }?.indexOf(emMessage) ?: 0
        // Each entry carries the local-or-remote URL from getImageUrl plus the remote URL; if the
        // safe cast to ArrayList yields null, the viewer is not opened.
        val imageUrlInfos = extraMessageList?.filter { emMessage -> getImageUrl(emMessage) != null }
            ?.map { emMessage ->
                ImageUrlInfo(
                    getImageUrl(
                        emMessage
                    )!!,
                    (emMessage.body as? EMImageMessageBody)?.remoteUrl,
                    true
                )
            } as? ArrayList<ImageUrlInfo>
        if (!imageUrlInfos.isNullOrEmpty()) {
            ImageViewerFragment.newInstanceFromModels(index, imageUrlInfos).postShowEvent()
        }
    }

    private val displayListener = object :
        DisplayListener {
        override fun onStarted() {}
        // Only a completed load does anything: the view is resized again to the decoded width and
        // height, which may differ from the message body's values.
        override fun onCompleted(
            drawable: Drawable,
            imageFrom: ImageFrom,
            imageAttrs: ImageAttrs
        ) {
            imageView?.let {
                resizeImageView(it, imageAttrs.getWidth(), imageAttrs.getHeight())
            }
        }
        override fun onError(cause: ErrorCause) {
        }
        override fun onCanceled(cause: CancelCause) {}
    }

    /**
     * The time row is hidden both when showTime is false and when the formatter returns a null or
     * empty string.
     */
    private fun updateTimeView(showTime: Boolean, time: Long) {
        timeView?.let {
            if (showTime) {
                val dateString = DateFormatter.formatChatTime(time)
                it.visibility = if (dateString.isNullOrEmpty()) View.GONE else View.VISIBLE
                it.text = dateString
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The longer side is clamped to between 48 dp and 135 dp and the other side keeps the ratio.
     * At 3 px per dp (405 and 144 px), 800x400 becomes 405x202, 300x600 becomes 202x405, and
     * 100x50 is enlarged to 144x72. A null or zero dimension leaves the layout untouched.
     */
    private fun resizeImageView(imageView: ImageView?, width: Int?, height: Int?) {
        if (width != null && width != 0 && height != null && height != 0) {
            val params = imageView?.layoutParams
            val ratio = width / height.toFloat()
            var newWidth = 0
            var newHeight = 0
            when {
                ratio >= 1 -> {
                    newWidth =
                        min(
                            width,
                            DisplayUtils.dpToPx(
                                135f
                            )
                        ).coerceAtLeast(DisplayUtils.dpToPx(48f))
                    // The short side has no lower bound, so 4000x100 becomes 405x10 at the same
                    // density.
                    newHeight = ((newWidth / width.toFloat()) * height).toInt()
                }
                ratio < 1 -> {
                    newHeight =
                        min(
                            height,
                            DisplayUtils.dpToPx(
                                135f
                            )
                        ).coerceAtLeast(DisplayUtils.dpToPx(48f))
                    newWidth = ((newHeight / height.toFloat()) * width).toInt()
                }
            }
            params?.let {
                it.width = newWidth
                it.height = newHeight
                imageView?.layoutParams = it
            }
        }
    }

    /**
     * While loading, the thumbnail is dimmed with a 50% black filter; otherwise a transparent
     * filter is set, which leaves the image visibly unchanged.
     */
    private fun updateLoadingView(
        loading: Boolean
    ) {
        if (loading) {
            progressBar?.visibility = View.VISIBLE
            imageView?.setColorFilter(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.black_alpha_50,
                    null
                )
            )
        } else {
            progressBar?.visibility = View.GONE
            imageView?.setColorFilter(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.transparent,
                    null
                )
            )
        }
    }

    private fun updateFailedView(
        failed: Boolean,
        emMessage: EMMessage? = null
    ) {
        // The resend listener captures the message passed in, so the same MessageEvent is posted
        // on each tap until the next bind hides the button.
        resendView?.let {
            if (failed) {
                it.visibility = View.VISIBLE
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, v: View?) {
                        emMessage?.let {
                            // Uses the pageId fixed when this holder was constructed.
                            RxBus.post(MessageEvent(pageId, it))
                        }
                    }
                })
            } else {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * Holds the holder itself so that onLongClick can read its private pageId, isMine, allowAction
     * and extra at the moment of the press.
     */
    private class ImageLongClickListener(
        private val imageView: SketchImageView,
        private val holder: ChatMessageImageViewHolder,
        private val emMessage: EMMessage,
        extraMessageList: List<EMMessage>?,
        private val nick: String?,
        private val fromRole: RoleUser?,
        private val fromSelf: Boolean,
        private val audioUrl: String?,
        private val imageUrlSelf: String?,
        private val imageUrlOther: String?,
        private val toRole: RoleUser?
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            // The room type is derived from whether this row is mine, whether the sender's role is
            // crowd, and fromSelf; a null fromRole counts as not crowd.
            val messageType =
                RoomTypeHelper.roomTypeOf(
                    holder.isMine,
                    fromRole?.isCrowd ?: false,
                    fromSelf
                )
            // The menu is read-only when the sender is captain. selectText yields audioUrl when
            // fromSelf is true and imageUrlSelf otherwise. Kick-out is offered only on my rows
            // where the target is a member and the sender is crowd.
            val messageMenuPopUpWindow =
                MessageMenuPopupWindow(
                    holder.pageId,
                    emMessage,
                    nick,
                    messageType,
                    holder.itemView.context,
                    holder.allowAction,
                    true,
                    isReadOnly = fromRole?.isCaptain ?: false,
                    text = holder.selectText(
                        fromSelf,
                        audioUrl,
                        imageUrlSelf
                    ),
                    payload = imageUrlOther,
                    inviteOnMic = holder.extra,
                    kickOut = holder.isMine && (toRole?.isMember ?: false) &&
                        (fromRole?.isCrowd ?: false)
                )
            messageMenuPopUpWindow.showAt(
                imageView
            )
            // Returning true consumes the long press, so the tap listener does not also open the
            // image viewer.
            return true
        }
    }

    /**
     * Prefers the local file when it still exists on disk and falls back to the remote URL
     * otherwise; non-image bodies yield null, which the preview filter relies on to skip them.
     */
    private fun getImageUrl(emMessage: EMMessage): String? {
        return (emMessage.body as? EMImageMessageBody)?.let { body ->
            if (File(body.localUrl).exists()) body.localUrl else body.remoteUrl
        }
    }

    /**
     * The second argument is returned when fromSelf is true and the third when it is false.
     */
    private fun selectText(
        fromSelf: Boolean,
        textSelf: String?,
        textOther: String?
    ): String? {
        return if (!fromSelf) textOther else textSelf
    }
}
