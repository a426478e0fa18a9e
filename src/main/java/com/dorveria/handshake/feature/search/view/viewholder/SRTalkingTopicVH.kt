/*
 * A search-result row for a topic that has a live room. Its status label is fixed to "连麦中" with a
 * dot drawable at the start. bind stores the topic's orphanRoomId, id and name for use on click.
 * Without a room id, a tap opens SearchRoomListFragment for the topic, which needs both the id and
 * the name. With a room id, a tap requires login and then posts RoomStateParams on RxBus carrying
 * pageId and the room id.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.RoomStateParams
import com.dorveria.handshake.search.ui.DotIndicatorDrawable
import com.dorveria.handshake.list.fragment.SearchRoomListFragment
import com.dorveria.handshake.model4.TopicSummary2

class SRTalkingTopicVH(itemView: View,
                       private val pageId: Int) : TopicListVH(itemView) {
    /**
     * Holds orphanRoomId, not text; whether it is empty picks the click branch.
     */
    private var topicText: String? = null
    private var sourceId: String? = null
    /**
     * Set from the topic name, not from a type field.
     */
    private var sourceType: String? = null
    private val statusText: TextView? = findView(R.id.tv_room_status)

    init {
        statusText?.apply {
            text = "连麦中"
            val context = itemView.context
            // The dot goes on the start side, which follows layout direction.
            setCompoundDrawablesRelativeWithIntrinsicBounds(DotIndicatorDrawable(context), null, null, null)
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                onItemClick()
            }
        })
    }

    fun bind(topic: TopicSummary2?) {
        setTitle(topic?.name)
        loadImage(topic?.iconUrl)
        setTopics(topic?.questions)
        topicText = topic?.orphanRoomId
        sourceId = topic?.id
        sourceType = topic?.name
    }

    private fun onItemClick() {
        // For example, an empty orphanRoomId with id "12" and name "abc" opens the room list. An
        // orphanRoomId of "r1" goes to the login and RoomStateParams branch.
        when (topicText.isNullOrEmpty()) {
            true -> {
                if (sourceId.isNullOrEmpty() || sourceType.isNullOrEmpty()) return
                // The !! operators follow from the empty checks on the line above.
                SearchRoomListFragment.newInstance(sourceId!!, sourceType!!, pageName, keyword, source, count)
                    .postShowEvent()
            }
            else -> {
                // With an orphanRoomId, the user must be logged in; if requireLogin returns false
                // nothing is posted. Otherwise RoomStateParams carries pageId and the room
                // id.
                if (!UserSession.requireLogin()) return
                RxBus.post(RoomStateParams(
                    pageId,
                    topicText!!,
                    saFromOrder = count?.toString(),
                    saFrom = source,
                    saFromContent = keyword))
            }
        }
    }
}
