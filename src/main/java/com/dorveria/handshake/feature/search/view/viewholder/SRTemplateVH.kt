/*
 * A search-result row for a topic template. bind fills the title, icon and question list through
 * TopicListVH, shows scheduleWeekStr in tv_title, and keeps nameOriginal, or the name if that is
 * null, as the template key. A tap opens TopicTemplateDetailFragment with that key along with
 * pageName, keyword, source and count.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.maskedball.view.fragment.TopicTemplateDetailFragment
import com.dorveria.handshake.model4.TopicSummary2

class SRTemplateVH(itemView: View) : TopicListVH(itemView) {
    /**
     * Despite its id, this view receives the schedule string; the title goes through setTitle.
     */
    private val titleText: TextView? = findView(R.id.tv_title)
    private var link: String? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(id: Int, v: View) {
                link?.apply {
                    TopicTemplateDetailFragment.FACTORY.newInstance(this, pageName, keyword, source, count).postShowEvent()
                }
            }
        })
    }

    fun bind(topic: TopicSummary2?) {
        setTitle(topic?.name)
        loadImage(topic?.iconUrl)
        setTopics(topic?.questions)
        titleText?.text = topic?.scheduleWeekStr
        // If both names are null, link is null and a tap does nothing.
        link = topic?.nameOriginal ?: topic?.name
    }
}
