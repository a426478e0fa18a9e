/*
 * Binds an image chat message to a row. It picks a local or remote image source, sizes the
 * SketchImageView from the message's recorded dimensions, loads the image through Sketch, and
 * wires a tap to a full-screen viewer and a long-press to a message menu. When Sketch finishes
 * decoding, the display listener resizes the view again from the decoded dimensions, so
 * setImageViewSize can run twice per bind. A spinner and a tint show send status, based on whether
 * the message id sits in any of three sent-id sets.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.chat.ChatClient
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.blinddate.model.helper.BlindDateMessageHelper
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.popup.view.helper.PopupChatSendMsgHelper
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import java.io.File
import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.CancelCause
import me.panpf.sketch.request.DisplayListener
import me.panpf.sketch.request.ErrorCause
import me.panpf.sketch.request.ImageFrom
import me.panpf.sketch.decode.ImageAttrs
import me.panpf.sketch.shaper.RoundRectImageShaper

/**
 * The pageId argument is passed on to the base class.
 */
abstract class AbsImgMsgViewHolder(itemView: View, pageId: Int, self: Boolean, scene: String) :
        AbsMsgAvatarViewHolder(itemView, pageId, self, scene) {
    /**
     * Nullable casts let a row layout without iv_image still bind; bind then skips all image work
     * but still updates send status.
     */
    private val mImageView: SketchImageView? = findView(R.id.iv_image) as SketchImageView?
    private val mProgressBar: ProgressBar? = findView(R.id.progress_circular) as ProgressBar?

    fun bind(message: EMMessage, images: List<EMMessage>?, targetId: String?) {
        val imageView = mImageView
        if (imageView != null) {
            // 加载图片
            imageView.setDisplayListener(mDisplayListener)
            val url = getImageUrl(message)
            // With a missing or empty source, no request is made and no click handlers are
            // attached here.
            if (url != null && !url.isEmpty()) {
                val imageMessageBody = message.body as? EMImageMessageBody
                if (imageMessageBody != null) {
                    // Sizing from the message body before loading gives the row its shape while
                    // the loading placeholder shows.
                    setImageViewSize(imageView, imageMessageBody.width, imageMessageBody.height)
                }
                val displayRequest = Sketch.with(itemView.context).display(url, imageView)
                displayRequest.disableBitmapPool()
                // RGB_565 takes two bytes per pixel instead of four and drops alpha, which keeps
                // decoded bitmaps small.
                displayRequest.bitmapConfig(Bitmap.Config.RGB_565)
                displayRequest.decodeGifImage()
                displayRequest.lowQualityImage()
                displayRequest.shaper(RoundRectImageShaper(DisplayUtils.dpToPx(12f).toFloat()))
                displayRequest.inPreferQualityOverSpeed(false)
                // Matches the 135 upper bound used in setImageViewSize.
                displayRequest.maxSize(DisplayUtils.dpToPx(135f), DisplayUtils.dpToPx(135f))
                displayRequest.loadingImage(R.drawable.ic_image_loading)
                displayRequest.errorImage(R.drawable.ic_image_error)
                displayRequest.commit()
                imageView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(where: Int, v: View) {
                        showImageBrowser(images, message)
                    }
                })
                // 图片长按
                imageView.setOnLongClickListener(ImageLongClickListener(imageView, this, message, images, targetId))
            }
        }
        // 更新发送状态
        updateSendStatus(message)
    }

    /**
     * Uses the local file when it exists on disk, otherwise the remote URL, which may itself be
     * null; any non-image body yields null.
     */
    private fun getImageUrl(message: EMMessage): String? {
        val body = message.body
        if (body is EMImageMessageBody) {
            // 优先使用本地
            return if (File(body.localUrl).exists()) {
                body.localUrl
            } else {
                body.remoteUrl
            }
        }
        return null
    }

    /**
     * Only messages with a source become viewer entries, each pairing that source with the remote
     * URL. startIndex comes from the unfiltered list, or is 0 when the list is null. The viewer
     * opens only if the mapped result is a non-empty ArrayList.
     */
    private fun showImageBrowser(sourceImages: List<EMMessage>?, current: EMMessage) {
        val startIndex = sourceImages?.indexOf(current) ?: 0
        val images = sourceImages?.filter {
            val url = getImageUrl(it)
            url != null
        }?.map {
            ImageUrlInfo(getImageUrl(it)!!, (it.body as? EMImageMessageBody)?.remoteUrl, true)
        } as? ArrayList<ImageUrlInfo>
        if (images != null && images.isNotEmpty()) {
            ImageViewerFragment.newInstanceFromModels(startIndex, images).postShowEvent()
        }
    }

    /**
     * FAIL and SUCCESS hide the spinner; any other status shows it only while the id is tracked as
     * being sent.
     */
    private fun updateSendStatus(message: EMMessage) {
        when (message.status()) {
            EMMessage.Status.FAIL -> setLoading(false)
            EMMessage.Status.SUCCESS -> setLoading(false)
            else -> setLoading(isMessageTracked(message))
        }
    }

    /**
     * Clamps the longer side between dpToPx(48f) and dpToPx(135f) and derives the other side from
     * the aspect ratio. Example, assuming these give 144 and 405: a 1000x500 image gets width 405
     * and height 405/1000*500=202; a 100x50 image is raised to width 144 and height 72. A null or
     * zero dimension leaves the layout params unchanged.
     */
    private fun setImageViewSize(vImage: ImageView?, w: Int?, h: Int?) {
        var viewWidth = 0
        var viewHeight = 0
        if (w != null && w != 0 && h != null && h != 0) {
            val imageWidth = w.toFloat()
            val imageHeight = h.toFloat()
            val lp = vImage?.layoutParams
            val imageAspectRatio = imageWidth / imageHeight
            if (imageAspectRatio >= 1) {
                viewWidth = Math.max(Math.min(w, DisplayUtils.dpToPx(135f)), DisplayUtils.dpToPx(48f))
                // Only the longer side is clamped; here a 1000x100 image at width 405 gets height
                // 40.
                viewHeight = (viewWidth.toFloat() / imageWidth * imageHeight).toInt()
            } else if (imageAspectRatio < 1) {
                viewHeight = Math.max(Math.min(h, DisplayUtils.dpToPx(135f)), DisplayUtils.dpToPx(48f))
                viewWidth = (viewHeight.toFloat() / imageHeight * imageWidth).toInt()
            }
            if (lp != null) {
                lp.width = viewWidth
                lp.height = viewHeight
                vImage?.layoutParams = lp
            }
        }
    }

    private class ImageLongClickListener(
            private val mImageView: SketchImageView,
            private val mHolder: AbsImgMsgViewHolder,
            private val mMessage: EMMessage, images: List<EMMessage>?, private val mTargetId: String?) : View.OnLongClickListener {
        /**
         * Reads page, scene, context and the self flag from the holder when pressed. Returning
         * true consumes the press, so no click follows.
         */
        override fun onLongClick(v: View): Boolean {
            val pageId = mHolder.pageId
            val scene = mHolder.scene
            val context: Context = mHolder.itemView.context
            val self = mHolder.self
            val menu = MessageMenuPopupWindow(pageId, mMessage, mTargetId, scene, context, self, true)
            menu.showAt(mImageView)
            return true
        }

    }

    /**
     * The loading state dims the image with the image_loading_mask filter; the finished state
     * swaps in a transparent filter instead of clearing it.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            mProgressBar?.visibility = View.VISIBLE
            mImageView?.setColorFilter(ResourcesCompat.getColor(itemView.resources, R.color.image_loading_mask, null))
        } else {
            mProgressBar?.visibility = View.GONE
            mImageView?.setColorFilter(ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
        }
    }

    /**
     * True if the id is in the popup chat, blind date or ChatClient sent-id collections;
     * SelfImgMsgViewHolder also uses this to decide on its action view.
     */
    protected fun isMessageTracked(emMessage: EMMessage) = (PopupChatSendMsgHelper.msgIds.contains(emMessage.msgId) ||
            BlindDateMessageHelper.getSentIds().contains(emMessage.msgId) ||
            ChatClient.sentMessageIds.contains(emMessage.msgId))

    private val mDisplayListener = object : DisplayListener {

        // Resizes from the decoded image attributes, so the final size follows the real image even
        // when the body's recorded dimensions were zero or differed.
        override fun onCompleted(drawable: Drawable, from: ImageFrom, imageAttrs: ImageAttrs) {
            mImageView?.let { setImageViewSize(it, imageAttrs.getWidth(), imageAttrs.getHeight()) }
        }

        override fun onStarted() {

        }

        override fun onCanceled(cause: CancelCause) {

        }

        override fun onError(cause: ErrorCause) {

        }
    }
}
