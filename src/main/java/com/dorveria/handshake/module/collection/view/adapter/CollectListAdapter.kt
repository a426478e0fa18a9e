/*
 * getItemCount rebuilds a row snapshot from login state and the helper. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read that snapshot by position, so they rely on the
 * count being asked before positions are. A row's type comes from sentinel identity or its runtime
 * class, and the holder's class picks the bind call.
 */
package com.dorveria.handshake.module.collection.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.collection.view.holder.CollectItemLoginViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorRecommendViewHolder
import com.dorveria.handshake.mentorv1.model.MentorFeed
import com.dorveria.handshake.module.collection.helper.CollectListDataHelper
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The collection list: a login row while logged out, then the collected mentors, then the mentor
 * feeds. Rows are rebuilt from the helper on every count.
 */
class CollectListAdapter(
    private val dataHelper: CollectListDataHelper?,
    private val screenViewHelper: SensorsEventParams
) : BaseRecyclerAdapter<BaseViewHolder>() {

    /**
     * Stays empty until the first getItemCount, so a position read before then finds no row.
     */
    private var rows: List<Any?> = emptyList()

    private fun buildRows(): List<Any?> {
        val list = ArrayList<Any?>()
        // The login row shifts everything down by one. Logged out with 2 mentors and 3 feeds, this
        // gives 6 rows: 0 is login, 1 and 2 are mentors, 3 to 5 are feeds.
        if (!UserSession.isLoggedIn()) {
            list.add(LOGIN_ROW)
        }
        // A null helper or null list adds nothing, so a null helper leaves only the login row, or
        // no rows at all.
        dataHelper?.dataList?.let { list.addAll(it) }
        dataHelper?.mentorFeeds?.let { list.addAll(it) }
        return list
    }

    override fun getItemCount(): Int {
        rows = buildRows()
        return rows.size
    }

    /**
     * getOrNull turns an out-of-range position into null, and null falls through to TYPE_FEED.
     */
    override fun getItemViewType(position: Int): Int = when (rows.getOrNull(position)) {
        LOGIN_ROW -> TYPE_LOGIN
        is Mentor -> TYPE_MENTOR
        else -> TYPE_FEED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        TYPE_LOGIN -> CollectItemLoginViewHolder(LayoutUtils.inflate(R.layout.item_collect_login, parent), screenViewHelper)
        TYPE_MENTOR -> SearchMentorRecommendViewHolder(LayoutUtils.inflate(R.layout.item_collect_mentor, parent))
        else -> FeedViewHolder(LayoutUtils.inflate(R.layout.item_collect_feed, parent))
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        // The as? casts give null when the row's class doesn't match, and the login holder gets no
        // bind call here.
        val row = rows.getOrNull(position)
        when (viewHolder) {
            is SearchMentorRecommendViewHolder -> viewHolder.bindMentor(row as? Mentor)
            is FeedViewHolder -> viewHolder.bind(row as? MentorFeed)
        }
    }

    private class FeedViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val contentView: TextView? = findView(R.id.text_view_content)

        fun bind(feed: MentorFeed?) {
            contentView?.text = feed?.content
        }
    }

    companion object {
        /**
         * A bare Any uses reference equality, so only this exact object matches LOGIN_ROW and no
         * mentor or feed can be taken for it.
         */
        private val LOGIN_ROW = Any()
        private const val TYPE_LOGIN = 0
        private const val TYPE_MENTOR = 1
        private const val TYPE_FEED = 2
    }
}
