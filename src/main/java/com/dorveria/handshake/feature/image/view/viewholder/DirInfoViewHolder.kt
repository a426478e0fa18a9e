/*
 * List row for one image directory. bind shows the cover, name and image count, and shows the
 * check mark only when the directory equals selectedDir. A click posts DirSelection with pageId
 * and the directory bound at that moment on RxBus.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.gallery.model.DirInfo
import com.dorveria.handshake.gallery.request.DirSelection
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.DisplayOptions
import me.panpf.sketch.request.ShapeSize

class DirInfoViewHolder(
    private val pageId: Int?,
    itemView: View
) : BaseViewHolder(itemView) {

  private var dirInfo: DirInfo? = null

  /**
   * dirInfo is read when the click happens, so the latest bound directory is posted.
   */
  private val gkOnclickListener = object : GKOnClickListener() {

    override fun onViewClicked(
        viewId: Int,
        it: View?) {
      RxBus.post(DirSelection(pageId, dirInfo))
    }
  }

  private val options = DisplayOptions().apply {
    // The cover is sized to the view's fixed size.
    setShapeSize(ShapeSize.byViewFixedSize())
    setDecodeGifImage(true)
    setDisplayer(me.panpf.sketch.display.FadeInImageDisplayer())
  }

  private val coverView: SketchImageView? = findView(R.id.cover) as SketchImageView?
  private val nameView: TextView? = findView(R.id.nameView) as TextView?
  private val countView: TextView? = findView(R.id.countView) as TextView?
  private val checkMark: ImageView? = findView(R.id.checkMark) as ImageView?

  fun bind(
      dirInfo: DirInfo,
      selectedDir: DirInfo?) {
    this.dirInfo = dirInfo
    val imageUrl = dirInfo.coverImage
    if (!imageUrl.isNullOrEmpty()) {
      coverView?.setOptions(options)
      coverView?.displayImage(imageUrl)
    } else {
      // Clears the previous cover when this directory has none.
      coverView?.setImageDrawable(null)
    }
    nameView?.text = dirInfo.name
    countView?.text = dirInfo.imageNum.toString()
    // The comparison uses DirInfo's equals.
    checkMark?.visibility = if (dirInfo == selectedDir) View.VISIBLE else View.GONE
    // The same listener instance is set again on every bind.
    itemView.setOnClickListener(gkOnclickListener)
  }
}
