/*
 * Feeds a FragmentManager-backed pager with one ImageViewerInnerFragment per ImageUrlInfo, and the
 * page count is the list size.
 */
package com.dorveria.handshake.capture.switchmap

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerInnerFragment
import com.dorveria.handshake.gallery.model.ImageUrlInfo

class ImagePagerAdapter(
    private val imageUrlModelList: List<ImageUrlInfo>,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return imageUrlModelList.size
    }

    /**
     * Builds a fresh fragment from the entry at index, and the pager calls this only when it holds
     * none yet for that page.
     */
    override fun getItem(index: Int): Fragment {
        return ImageViewerInnerFragment.newInstance(imageUrlModelList[index])
    }
}
