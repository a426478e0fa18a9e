/*
 * Grid cell for one image in the picker. bind stores the image and its index, loads a thumbnail
 * and syncs the check state. A click on the check view toggles selection through the
 * SelectImageViewHolder helpers. Any other click posts IntPair(position, selected index) on RxBus.
 * Cells whose url is null or empty ignore all clicks.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.image.view.fragment.IntPair
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageUrl
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.MaxSize
import me.panpf.sketch.request.DisplayOptions

class DefaultImageViewerViewHolder(
    view: View,
    selectImageViewModel: GalleryViewModel,
    private val position: Int
) : SelectImageViewHolder(view, selectImageViewModel) {

  private var imageInfo: ImageUrl? = null

  /**
   * Index of the bound item; 0 is posted if nothing is bound.
   */
  private var selectedPosition: Int? = null

  private var imageView: SketchImageView? = null

  private var checkBox: CheckedTextView? = null

  private var selectedView: View? = null

  private val clickListener = View.OnClickListener {
    if (imageInfo?.url.isNullOrEmpty()) {
      return@OnClickListener
    }
    // Check-view clicks toggle selection; every other click, including on the root view, posts
    // IntPair.
    when (it.id) {
      R.id.checkView -> toggleImageSelection()
      else -> RxBus.post(IntPair(position, selectedPosition ?: 0))
    }
  }

  private val options = DisplayOptions().apply {
    setDecodeGifImage(true)
    // Each side of the decoded image is capped at a third of the screen width.
    setMaxSize(MaxSize(DisplayUtils.getScreenWidth() / 3, DisplayUtils.getScreenWidth() / 3))
    setLowQualityImage(true)
    setDisplayer(me.panpf.sketch.display.FadeInImageDisplayer())
  }

  init {
    imageView = findView(R.id.image) as SketchImageView?
    checkBox = findView(R.id.checkView) as CheckedTextView?
    selectedView = findView(R.id.viewSelected)
    checkBox?.setOnClickListener(clickListener)
    view.setOnClickListener(clickListener)
  }

  private fun toggleImageSelection() {
    val imagePath = imageInfo?.url ?: return
    if (imagePath.isEmpty()) {
      return
    }
    // A checked box means the image is selected, so the click deselects it. The view is refreshed
    // only when the helper returns true.
    val needUpdate = if (checkBox?.isChecked == true) {
      deselectImage(imagePath)
    } else {
      selectImage(imagePath)
    }
    if (needUpdate) {
      refreshSelectionState()
    }
  }

  private fun refreshSelectionState() {
    val isSelected = imageInfo?.let { isSelected(it) } ?: false
    selectedView?.isSelected = isSelected
    checkBox?.isChecked = isSelected
    // The label shows the image's selection number from getSelectedIndex and is cleared when the
    // image is not selected.
    checkBox?.text = if (isSelected) imageInfo?.let { getSelectedIndex(it) }?.toString() else null
  }

  fun bind(data: ImageUrl, position: Int) {
    imageInfo = data
    selectedPosition = position
    val url = data.url
    // 非本地图片按宽度请求缩略图
    val imageUrl = if (url.contains("file://")) url else BitmapUtils.appendWidthParam(url, 200)
    if (imageUrl.isNullOrEmpty().not()) {
      imageView?.setOptions(options)
      imageView?.displayImage(imageUrl)
    }
    // Brings the check box, label and overlay in line with the newly bound image.
    refreshSelectionState()
  }
}
