/*
 * Full-screen pager page for one image, with zoom, load progress and a select toggle. init turns
 * on zoom in read mode with block display paused. A tap posts EventCode(position), and the
 * progress view receives the display and download callbacks. The select button toggles selection
 * through the shared helpers. enableZoom and disableZoom resume or pause block display, but only
 * while zoom is enabled.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.image.view.customview.ImageLoadingProgressView
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageUrl
import com.dorveria.handshake.gallery.request.EventCode
import me.panpf.sketch.SketchImageView

class FullscreenImageViewerViewHolder(
    itemView: View,
    selectImageViewModel: GalleryViewModel,
    private val position: Int
) : SelectImageViewHolder(itemView, selectImageViewModel) {

  private val imageView: SketchImageView? = findView(R.id.zoom_image) as SketchImageView?
  private val progressView: ImageLoadingProgressView? = findView(R.id.loading_progress) as ImageLoadingProgressView?
  private val selectButton: TextView? = findView(R.id.checkView) as TextView?
  private var imageInfo: ImageUrl? = null

  init {
    imageView?.apply {
      setZoomEnabled(true)
      zoomer?.apply {
        setReadMode(true)
        // Block display starts paused until enableZoom resumes it.
        getBlockDisplayer().setPause(true)
      }
      options.apply {
        setDecodeGifImage(true)
        setDisplayer(me.panpf.sketch.display.FadeInImageDisplayer())
      }
      setOnClickListener { RxBus.post(EventCode(position)) }
      setDisplayListener(progressView)
      setDownloadProgressListener(progressView)
    }
    selectButton?.setOnClickListener {
      val imagePath = imageInfo?.url ?: return@setOnClickListener
      if (imagePath.isEmpty()) {
        return@setOnClickListener
      }
      // The button's selected flag, set by refreshSelectedState, shows whether the image is
      // selected.
      if (selectButton?.isSelected == true) {
        if (deselectImage(imagePath)) {
          refreshSelectedState()
        }
      } else {
        if (selectImage(imagePath)) {
          refreshSelectedState()
        }
      }
    }
  }

  private fun refreshSelectedState() {
    selectButton?.isSelected = imageInfo?.let { isSelected(it) } ?: false
  }

  private fun setZoomEnabledState(zoomEnabled: Boolean) {
    // Does nothing when zoom is off; the paused flag is the inverse of zoomEnabled.
    if (imageView?.isZoomEnabled() == true) {
      imageView.zoomer?.getBlockDisplayer()?.setPause(!zoomEnabled)
    }
  }

  fun bind(data: ImageUrl?) {
    imageInfo = data
    imageView?.let {
      // A null data passes a null url to setImage.
      it.setImage(data?.url)
    }
    refreshSelectedState()
  }

  fun enableZoom() {
    setZoomEnabledState(true)
  }

  fun disableZoom() {
    setZoomEnabledState(false)
  }
}
