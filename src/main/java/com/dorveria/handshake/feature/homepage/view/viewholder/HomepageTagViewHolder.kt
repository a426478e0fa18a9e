/*
 * Binds one homepage category tag into a list row. The name goes into a text view, and the icon
 * URL is loaded through Sketch with options that are set up once per holder. The row is also
 * tagged with analytics view properties. Each updateView call replaces the row's click listener,
 * so a recycled holder never keeps the previous tag's handler.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.homepage.view.fragment.AllTagListFragment
import com.dorveria.handshake.boards.model.Category as HomepageTag
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.DisplayOptions

class HomepageTagViewHolder(itemView: View, private val saAppViewScreenHelper: ScreenViewHelper) :
        BaseViewHolder(itemView) {

    private val nameView: TextView = findViewById(R.id.text_view_tag_name)
    private val iconView: SketchImageView = findViewById(R.id.image_view_tag_icon)
    /**
     * Built once per holder and attached to the icon view in init, so every later displayImage
     * call reuses the same loading, error, GIF and disk-cache settings.
     */
    private val displayOptions = DisplayOptions()

    init {
        displayOptions.setErrorImage(R.color.title_action_text)
        displayOptions.setLoadingImage(R.color.title_action_text)
        displayOptions.setLowQualityImage(true)
        displayOptions.setDecodeGifImage(true)
        displayOptions.setCacheProcessedImageInDisk(true)
        iconView.setOptions(displayOptions)
    }

    fun updateView(homepageTag: HomepageTag, extra: String?) {
        nameView.text = homepageTag.name
        val icon = homepageTag.icon
        // TextUtils.isEmpty treats null and an empty string alike; clearing the drawable in that
        // case stops a recycled row from still showing the previous tag's icon.
        if (!TextUtils.isEmpty(icon)) {
            iconView.displayImage(icon)
        } else {
            iconView.setImageDrawable(null)
        }
        val map = HashMap<String, Any?>()
        map["element_content"] = "分类标签"
        map["category_content"] = homepageTag.name
        AnalyticsTracker.setViewProperties(itemView, saAppViewScreenHelper, map)
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(id: Int, view: View) {
                // Only a tag whose id is exactly 0 opens AllTagListFragment, and a null id skips
                // the block entirely.
                homepageTag.id?.also {
                    if (it == 0) {
                        AllTagListFragment.create().start()
                    }
                }
            }
        })
    }
}
