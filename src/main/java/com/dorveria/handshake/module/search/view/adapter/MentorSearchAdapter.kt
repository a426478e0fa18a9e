/*
 * Lists the mentors of a search state, then the recommended mentors. Indices before the mentor
 * count are mentor rows, and later ones are recommendations. The adapter works from its own
 * null-free copies of the state's lists, taken at construction and in updateItems, so edits to the
 * state appear only after updateItems.
 */
package com.dorveria.handshake.module.search.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorRecommendViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorViewHolder
import com.dorveria.handshake.module.search.data.helper.SearchResultState
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The mentors found for a keyword, followed by the recommended mentors the server adds.
 */
class MentorSearchAdapter(
    private val state: SearchResultState?,
    private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams,
    private val keyWord: String?,
    private val from: String?
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var mentors: List<Mentor> = emptyList()
    private var recommendations: List<Mentor> = emptyList()

    init {
        readState()
    }

    private fun readState() {
        // Null entries are dropped, so a state holding [m1, null, m2] shows two mentor rows.
        mentors = state?.getDataList()?.filterNotNull() ?: emptyList()
        recommendations = state?.getRecommendations()?.filterNotNull() ?: emptyList()
    }

    fun updateItems() {
        // Rereads the state and redraws all rows; no finer change notifications are sent.
        readState()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mentors.size + recommendations.size

    override fun getItemViewType(position: Int): Int = if (position < mentors.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == 0) {
            SearchMentorViewHolder(LayoutUtils.inflate(R.layout.item_search_mentor, parent), saAppViewScreenHelper)
        } else {
            SearchMentorRecommendViewHolder(LayoutUtils.inflate(R.layout.item_search_mentor_recommend, parent))
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is SearchMentorViewHolder) {
            // Here from goes in the third argument, and the rank is the position plus one.
            holder.updateView(mentors[position], position, from, (position + 1).toString(), null, null, keyWord)
        } else if (holder is SearchMentorRecommendViewHolder) {
            // Subtracting the mentor count turns the list position into an index into
            // recommendations, e.g. position 5 with 4 mentors reads recommendations[1].
            holder.bindMentor(recommendations[position - mentors.size])
        }
    }
}
