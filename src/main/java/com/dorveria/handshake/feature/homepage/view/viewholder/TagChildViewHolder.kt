/*
 * Binds one child tag name into a row and attaches analytics view properties that pair the child's
 * name with its parent tag's name. A null child blanks the text and removes the click listener, so
 * a recycled row shows nothing stale.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model6.Tag
import com.dorveria.handshake.model6.Tag as TagItem

class TagChildViewHolder(itemView: View, private val saAppViewScreenHelper: ScreenViewHelper) :
    BaseViewHolder(itemView) {

    private val nameView: TextView = findViewById(R.id.text_view_tag_child_name)

    fun updateView(tagItem: TagItem?, tag: Tag?) {
        if (tagItem != null) {
            nameView.text = tagItem.name
            val map = HashMap<String, Any?>()
            map["element_content"] = tagItem.name
            // The parent tag may be null, in which case the category property is stored as null
            // rather than left out of the map.
            map["category_content"] = tag?.name
            AnalyticsTracker.setViewProperties(nameView, saAppViewScreenHelper, map)
            nameView.setOnClickListener(object : GKOnClickListener() {
                override fun onClick(id: Int, view: View) {
                }
            })
        } else {
            nameView.text = null
            nameView.setOnClickListener(null)
        }
    }
}
