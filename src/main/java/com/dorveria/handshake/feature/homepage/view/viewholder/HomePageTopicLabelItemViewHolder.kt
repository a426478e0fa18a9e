/*
 * Displays one topic label cell and opens the matching screen when it is tapped. The image options
 * are built once per holder in init and reused by every bind. Each bind picks a layout by the
 * label's type: "fixed_parlor" shows only the parlor icon, and any other type, a null label
 * included, shows the rounded icon with the name. The click listener it installs first records a
 * tracking event when the name is present, then posts a show event for either a topic category
 * fragment or the parlor list.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.feature.category.view.fragment.TopicCategoryFragment
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.model5.TopicLabel

class HomePageTopicLabelItemViewHolder(
    itemView: View
) : BaseViewHolder(itemView) {
    private val icon: ImageView?
    private val labelText: TextView?
    private val parlorIcon: ImageView?
    private val imageOptions: DisplayImageOptions

    init {
        icon = findView(R.id.topicIcon)
        labelText = findView(R.id.textTitle)
        parlorIcon = findView(R.id.parlorIcon)
        val builder = DisplayImageOptions.Builder()
        // The corner radius comes from a dimension resource that is already converted to pixels.
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.topic_icon_corner)))
        // One default drawable covers an empty URI, a failure and loading, so a label with a null
        // imageUrl still shows an icon.
        builder.showImageForEmptyUri(R.drawable.topic_icon_default)
        builder.showImageOnFail(R.drawable.topic_icon_default)
        builder.showImageOnLoading(R.drawable.topic_icon_default)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()
    }

    fun bind(topicLabel: TopicLabel?) {
        // Both branches set all three visibilities because holders are recycled; a cell that last
        // showed a parlor must have its icon and text shown again.
        if (topicLabel?.type != "fixed_parlor") {
            parlorIcon?.setVisibility(View.GONE)
            labelText?.setVisibility(View.VISIBLE)
            icon?.setVisibility(View.VISIBLE)
            labelText?.text = topicLabel?.name
            ImageLoader.getInstance().displayImage(topicLabel?.imageUrl, icon, imageOptions)
        } else {
            parlorIcon?.setVisibility(View.VISIBLE)
            labelText?.setVisibility(View.GONE)
            icon?.setVisibility(View.GONE)
            ImageLoader.getInstance().displayImage(topicLabel?.imageUrl, parlorIcon, imageOptions)
        }

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewPosition: Int, v: View) {
                topicLabel?.name?.let {
                    trackEvent(
                        "分类标签",
                        it
                    )
                }

                if (topicLabel?.type != "fixed_parlor") {
                    // An id of "-1" opens the category fragment without an id; any other id, null
                    // included, is passed on to newInstance.
                    if (topicLabel?.id == "-1") {
                        TopicCategoryFragment.newInstance().postShowEvent()
                    } else {
                        TopicCategoryFragment.newInstance(topicLabel?.id).postShowEvent()
                    }
                } else {
                        ParlorListFragment.newInstance("home_parlor").postShowEvent()
                }
            }
        })
    }

    private fun trackEvent(element_content: String, element_type: String) {
        val maps: HashMap<String, Any> = HashMap()
        maps["element_content"] = element_content
        maps["element_type"] = element_type
        SensorsTracker.trackPageClick("首页", maps)
    }

}
