/*
 * Shows the topic results of a search state, followed by its recommended mentors, in one list.
 * Both lists are copied out of the state without nulls when the adapter is built and again in
 * updateData, so a changed state shows only after that call. Positions below the topic count are
 * topic rows (view type 0); the rest are recommendation rows (type 1), offset by the topic count.
 */
package com.dorveria.handshake.module.search.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorRecommendViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchTopicViewHolder
import com.dorveria.handshake.module.search.data.helper.SearchResultState
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The topics found for a keyword (each row a mentor with its topics), followed by the recommended
 * mentors the server adds.
 */
class SearchResultAdapter2(
    private val state: SearchResultState?,
    private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams,
    private val keyWord: String?,
    private val from: String?
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var topics: List<Mentor> = emptyList()
    private var recommendations: List<Mentor> = emptyList()

    init {
        readState()
    }

    private fun readState() {
        // A null state or a null list gives an empty list, so the counts and indexing below never
        // see null.
        topics = state?.dataList?.filterNotNull() ?: emptyList()
        recommendations = state?.recommendations?.filterNotNull() ?: emptyList()
    }

    /**
     * Call after the state's lists change; it rereads them and redraws every row.
     */
    fun updateData() {
        readState()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topics.size + recommendations.size

    override fun getItemViewType(position: Int): Int = if (position < topics.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == 0) {
            SearchTopicViewHolder(LayoutUtils.inflate(R.layout.item_search_topic, parent), saAppViewScreenHelper)
        } else {
            SearchMentorRecommendViewHolder(LayoutUtils.inflate(R.layout.item_search_mentor_recommend, parent))
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is SearchTopicViewHolder) {
            // The shown rank is the one-based position, e.g. "1" for the first topic.
            holder.updateView(topics[position], position, null, (position + 1).toString(), null, from, keyWord)
        } else if (holder is SearchMentorRecommendViewHolder) {
            // Example: with 3 topics and 2 recommendations, position 4 binds recommendations[1].
            holder.bindMentor(recommendations[position - topics.size])
        }
    }
}
