/*
 * Binds one saved topic card in a list: bind sets the title and picks which of three detail views
 * to show from the card's type, then attaches click and long-click handlers. A click goes through
 * navigateToDetail to a detail screen chosen by the same type, and a long click opens the delete
 * popup for the card's name. The tag list's layout is set up once in init and refilled by
 * setupTags when a "new" card is bound.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.TopicCard
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.HeadNameAdapter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.TopicTemplateDetailFragment
import com.dorveria.handshake.feature.maskedball.view.helper.DeletePopupWindowHelper

class MyCollectionViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.collection_title)
    private val tagRecyclerView = itemView.findViewById<RecyclerView>(R.id.list)
    private val scheduleView = itemView.findViewById<TextView>(R.id.next_schedule)
    private val staleView = itemView.findViewById<TextView>(R.id.topic_stale)

    /**
     * Opens the screen for the card's type: "old" needs a non-empty topicId, while "new" and
     * "schedule" need a non-empty topicName. A null card, any other type or an empty key opens
     * nothing. The position is passed on as a string, so position 4 arrives as "4".
     */
    private fun navigateToDetail(topic: TopicCard?, position: Int) {
        when (topic?.type) {
            "old" -> {
                if (!topic.topicId.isNullOrEmpty()) {
                    MaskedBallDetailFragment.newInstance(topic.topicId, sourcePlat = "my_star", previousId = position.toString()).postShowEvent()
                }
            }
            "new" -> {
                if (!topic.topicName.isNullOrEmpty()) {
                    MaskedBallGroupDetailFragment.newInstance(topic.topicName, sectionId = "my_star", monthDate = position.toString()).postShowEvent()
                }
            }
            "schedule" -> {
                if (!topic.topicName.isNullOrEmpty()) {
                    TopicTemplateDetailFragment.FACTORY.newInstance(topic.topicName!!, category = "my_star").postShowEvent()
                }

            }
        }
    }

    init {
        tagRecyclerView?.run {
            setHasFixedSize(false)
            // Row wrapping lets tags fill one line and continue on the next. With nested scrolling
            // off, the enclosing list keeps the scroll gesture.
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
            }
            isNestedScrollingEnabled = false
        }
    }

    fun bind(topic: TopicCard?, position: Int) {

        titleView?.text = topic?.topicName

        // Every branch sets all three optional views, because a recycled holder would otherwise
        // keep the visibility left by the card it showed before.
        when (topic?.type) {
            "old" -> {
                tagRecyclerView?.visibility = View.GONE
                scheduleView?.visibility = View.GONE
                staleView?.visibility = View.VISIBLE
            }
            "new" -> {
                tagRecyclerView?.visibility = View.VISIBLE
                setupTags(topic)
                scheduleView?.visibility = View.GONE
                staleView?.visibility = View.GONE
            }
            "schedule" -> {
                scheduleView?.visibility = View.VISIBLE
                scheduleView?.text = topic.combineIntro
                tagRecyclerView?.visibility = View.GONE
                staleView?.visibility = View.GONE
            }
            else -> {
                tagRecyclerView?.visibility = View.GONE
                scheduleView?.visibility = View.GONE
                staleView?.visibility = View.GONE
            }
        }

        // Listeners are replaced on each bind so they capture this card and the position given
        // here, not those of an earlier card.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(clickIndex: Int, view: View?) {
                navigateToDetail(topic, position)
            }
        })

        itemView.setOnLongClickListener {
            // Returning true consumes the long press. With no name, the press is left unhandled
            // and no popup appears.
            if (!topic?.topicName.isNullOrEmpty()) {
                // the popup gets the position the card is bound at
                DeletePopupWindowHelper.show(itemView, position, "collection", topic?.topicName!!)
                true
            } else {
                false
            }
        }
    }

    private fun setupTags(topic: TopicCard?) {
        tagRecyclerView?.run {
            // A fresh adapter is made on each bind from the groups' start-time list, which is null
            // when the card has no groups.
            val headList =  topic?.topicGroups?.startTimeList
            adapter = HeadNameAdapter(headList)
        }
    }
}
