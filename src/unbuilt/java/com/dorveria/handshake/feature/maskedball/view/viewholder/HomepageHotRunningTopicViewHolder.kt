/*
 * Shows a grid of items inside one list row, where each item is drawn either as a topic row or as
 * a rooms-entrance row, and reports taps to EventTracker. bindItems sets a one- or two-column span
 * from the item count, then either refreshes the existing nested adapter or creates one on the
 * first bind. The adapter picks a row kind per item by whether it has a rooms entrance. Each inner
 * holder stores ids in bindData so that its click listener, set once in init, reports the last
 * bound item together with the outer holder's source value.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptions
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.event.tracking.EventTracker
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.RoomParams as ItemClickEvent
import com.dorveria.handshake.feature.visitor.VisitorRoomInfo as RoomsEntrance
import com.dorveria.handshake.feature.visitor.RoomStateParams as TopicActionEvent
import com.dorveria.handshake.feature.visitor.TopicParams as TopicClickEvent
import com.dorveria.handshake.feature.visitor.VisitorBundle as VisitorItem
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment as HomeTrackEvents
import com.dorveria.handshake.model5.RoomSummary as HotTopic
import com.nostra13.universalimageloader.core.ImageLoader

class HomepageHotRunningTopicViewHolder(
    itemView: View,
    private val source: Int
) : BaseViewHolder(itemView) {

    private val moreButton: TextView? = findView(R.id.moreButton)
    private val recyclerView: RecyclerView? = findView(R.id.recyclerView)

    init {
        moreButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(p: Int, v: View) {
                // This handler reads no bound item state and passes only a fixed string and nulls,
                // so it works even before bindItems has run.
                HomeTrackEvents.create(null, null, null, "home_talking_all").start()
            }
        })
    }

    fun bindItems(items: List<VisitorItem>?) {
        (recyclerView?.layoutManager as? GridLayoutManager)?.apply {
            // A null list, an empty list or a single item gives one column; two or more items give
            // two. For example, 3 items give a span of 2.
            spanCount = if ((items?.size ?: 0) > 1) 2 else 1
        }
        (recyclerView?.adapter as? HotRunningTopicAdapter)?.apply {
            setItems(items)
            // This is a full refresh, so every visible row is rebound even if only the span
            // changed.
            notifyDataSetChanged()
        } ?: run {
            recyclerView?.adapter = HotRunningTopicAdapter(items)
        }
    }

    private inner class HotRunningTopicAdapter(
        private var items: List<VisitorItem>?
    ) : RecyclerView.Adapter<BaseViewHolder>() {

        fun setItems(items: List<VisitorItem>?) {
            this.items = items
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // A null list or an out-of-range position falls back to type 0, the topic row.
            return items?.getOrNull(position)?.resolveViewType() ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // This recomputes the type with the same rule onCreateViewHolder received, so each
            // item is bound by the holder kind made for it. A holder that fails the cast is
            // skipped silently.
            if (getItemViewType(position) == 1) {
                (holder as? BlindDateRoomsEntranceViewHolder)?.bindData(
                    items?.getOrNull(position)?.roomsEntrance()
                )
            } else {
                (holder as? HotRunningTopicViewHolder)?.bindData(
                    items?.getOrNull(position)?.hotTopic()
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return if (viewType == 1) {
                BlindDateRoomsEntranceViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.item_blind_date_rooms_entrance, parent)
                )
            } else {
                HotRunningTopicViewHolder(LayoutInflaterUtils.inflate(R.layout.item_hot_running_topic, parent))
            }
        }

        // 1: blind date rooms entrance, 0: hot running topic
        private fun VisitorItem.resolveViewType(): Int = if (roomsEntrance() != null) 1 else 0
    }

    private inner class HotRunningTopicViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val coverView: ImageView? = findView(R.id.iconView)
        private val titleView: TextView? = findView(R.id.titleView)
        private val countView: TextView? = findView(R.id.countView)

        /**
         * The options get half of the 52x52 dimension in pixels. For example, a resolved value of
         * 104px passes 52.
         */
        private val imageOptions = ImageOptions.options(getIconSize())
        private var topicId: String? = null
        private var topicName: String? = null

        init {
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(p: Int, v: View) {
                    // bindData leaves at most one of these two fields set, so an id is reported as
                    // a topic open and a name as a topic action. If both are empty, the tap is not
                    // tracked.
                    if (!topicId.isNullOrEmpty()) {
                        trackTopicOpen(topicId!!)
                    } else if (!topicName.isNullOrEmpty()) {
                        trackTopicAction(topicName!!)
                    }
                }
            })
        }

        private fun getIconSize(): Int {
            return itemView.resources.getDimensionPixelOffset(R.dimen.icon_size_52x52) / 2
        }

        private fun trackTopicOpen(id: String) {
            // This gives a 1-based position string. If the holder is no longer bound,
            // adapterPosition is NO_POSITION (-1), so the string becomes "0".
            val act = TopicClickEvent(source, id, "${adapterPosition + 1}")
            EventTracker.track(act)
        }

        private fun trackTopicAction(name: String) {
            val act = TopicActionEvent(source, name, "${adapterPosition + 1}")
            EventTracker.track(act)
        }

        fun bindData(data: HotTopic?) {
            // A null item fails this check and takes the else branch, which leaves both fields
            // null.
            if (data?.hasTopicId() == true) {
                topicId = data.id
                topicName = null
            } else {
                topicId = null
                topicName = data?.name
            }

            ImageLoader.getInstance().displayImage(data?.coverUrl(), coverView, imageOptions)
            titleView?.text = data?.title
            // A null item yields null text and clears the view. Otherwise the count is followed by
            // the unit character.
            countView?.text = data?.run { "${peopleCount()}人" }
        }
    }

    private inner class BlindDateRoomsEntranceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val avatarView: ImageView? = findView(R.id.iconView)
        private val infoView: TextView? = findView(R.id.infoView)
        private val peopleCountView: TextView? = findView(R.id.peopleCountView)

        /**
         * Unlike the topic row, this row uses the full dimension without halving it.
         */
        private val imageOptions = ImageOptions.options(
            itemView.context.resources.getDimensionPixelOffset(R.dimen.icon_size_54x54)
        )

        private var entranceId: String? = null
        private var sourceTag: String? = null

        init {
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(p: Int, v: View) {
                    // A tap is tracked only when an entrance id was bound. The source tag may
                    // still be null.
                    entranceId?.let {
                        EventTracker.track(ItemClickEvent(source, it, null, sourceTag, null))
                    }
                }
            })
        }

        fun bindData(data: RoomsEntrance?) {
            val profile = data?.userProfile()
            // Both fields are overwritten on every bind, so a recycled holder never reports the
            // previous item's id or tag.
            entranceId = data?.entranceId()
            sourceTag = data?.sourceTag()

            ImageLoader.getInstance().displayImage(profile?.avatarUrl(), avatarView, imageOptions)
            // The age is followed by its suffix and then the profile info. A missing profile
            // clears the text.
            infoView?.text = profile?.run {
                "${age()}岁 ${profileInfo()}"
            }
            peopleCountView?.text = data?.run {
                "${peopleCount()}人"
            }
        }
    }
}
