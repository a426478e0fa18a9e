/*
 * Base holder that keeps no selection state of its own and reads and changes it through a shared
 * GalleryViewModel. Subclasses draw state with isSelected and getSelectedIndex and change it with
 * selectImage and deselectImage; all of these match on ImageUrl.url against the view model's
 * selected-path list.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageUrl

open class SelectImageViewHolder(itemView: View, private val selectImageViewModel: GalleryViewModel) :
    RecyclerView.ViewHolder(itemView) {

    protected fun <T : View?> findView(viewId: Int): T {
        return itemView.findViewById<View>(viewId) as T
    }

    protected fun isSelected(imageInfo: ImageUrl): Boolean {
        return selectImageViewModel.getSelectedPaths()
            .contains(imageInfo.url)
    }

    /** 返回从 1 开始的选中序号，未选中时为 null */
    protected fun getSelectedIndex(imageInfo: ImageUrl): Int? {
        val index = selectImageViewModel.getSelectedPaths()
            .indexOf(imageInfo.url)

        // indexOf gives -1 when absent; a url at list position 2 becomes 3.
        return if (index >= 0) index + 1 else null
    }

    protected fun selectImage(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        // An already selected url returns true without changing anything, so repeated taps do
        // nothing.
        if (selectImageViewModel.getSelectedPaths().contains(url)) {
            return true
        }
        // The limit applies only to new urls; with a max of 9 and 9 selected, a tenth url shows
        // the toast and returns false.
        if (selectImageViewModel.getSelectedCount() >= selectImageViewModel.getMaxSelectOrDefault()) {
            Toaster.showShort(
                "最多只能选择${selectImageViewModel.getMaxSelectOrDefault()}张图片"
            )
            return false
        }
        selectImageViewModel.setSelected(url, true)
        return true
    }

    protected fun deselectImage(url: String): Boolean {
        // Always returns true, and unlike selectImage it does not reject an empty url.
        selectImageViewModel.setSelected(url, false)
        return true
    }
}
