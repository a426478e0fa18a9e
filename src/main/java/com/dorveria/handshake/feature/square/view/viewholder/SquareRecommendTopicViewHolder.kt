/*
 * Fills a recommended-topic row with the topic's title and discussion count, and makes the row
 * open that topic's news page in a BrowserFragment.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.SquareTopic
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

/**
 * 广场推荐话题item的viewHolder
 */
class SquareRecommendTopicViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.text_view_title)
    private val countView: TextView? = itemView.findViewById(R.id.countView)

    fun updateView(topic: SquareTopic?) {
        topic?.let {
            titleView?.text = it.title
            // For example, a discussionCount of 12 shows "12人讨论".
            countView?.text = "${it.discussionCount}人讨论"
            // The listener is replaced on each bind and captures this topic. With a null topic
            // nothing is updated, so the old text and old listener stay.
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    // The page title gets a leading '#', so the title "Foo" becomes "#Foo".
                    BrowserFragment.newInstance(
                            url = ActivityUrls.topicNewsUrl(it.id),
                            title = "#${it.title}"
                    ).postShowEvent()
                }
            })
        }

    }
}
