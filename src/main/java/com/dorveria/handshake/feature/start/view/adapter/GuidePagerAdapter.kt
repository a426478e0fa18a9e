/*
 * Shows one full-screen image per drawable id in images. Each page's ImageView is itself the key
 * object, and isViewFromObject compares it by identity.
 */
package com.dorveria.handshake.feature.start.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.start.controller.StartFlowController
import com.dorveria.handshake.ids.IntPair

/**
 * One full-screen image per guide page. Each created page posts IntPair(hashId, position) for the
 * hosting fragment; tapping the last page ends the guide and resumes the start flow.
 */
class GuidePagerAdapter(private val fragment: BaseFragment, private val images: IntArray) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(images[position])
        // Only the last page gets the tap handler. With a single image, the first page is also the
        // last.
        if (position == images.size - 1) {
            imageView.setOnClickListener {
                // The flag is written before startFlow runs.
                PrefsStore.putBoolean("isfirststart", true)
                StartFlowController.startFlow()
            }
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This posts again each time a page is created, including pages recreated after paging
        // away. ViewPager builds neighbouring pages ahead of time, so a post does not mean the
        // page is visible.
        RxBus.post(IntPair(fragment.hashId, position))
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
