/*
 * Binds one filter tag: it shows the tag's name, and a tap opens the topic category screen with
 * that tag's id; a null tag gives a null name and a null id.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.IdNameItem as FilterTagItem
import com.dorveria.handshake.feature.category.view.fragment.TopicCategoryFragment as FilterTopicListFragment

class HomepageFilterTagItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val tagText = findView<TextView>(R.id.tag_textview)

    fun updateView(tag: FilterTagItem?) {
        tagText?.text = tag?.name
        // The listener is replaced on each bind, so a recycled holder opens the category of the
        // tag it is currently showing.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                FilterTopicListFragment.newInstance(tag?.id).show()
            }
        })
    }
}
