/*
 * Binds a button that opens a list of mentors related to a given mentor. The button is first
 * tagged for analytics. A click then builds a RecommendMentorListFragment from the mentor's id and
 * the reason text and calls postShowEvent on it.
 */
package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.view.fragment.RecommendMentorListFragment
import com.dorveria.handshake.mentorapi.model.MentorSearchResult

/** 学生找相关行家推荐 ViewHolder */
class StudentSearchMentorRelatedViewHolder(
        view: View,
        private val tracker: ScreenViewHelper?
) : BaseViewHolder(view) {

    //查看相关行家
    private var searchView: TextView? = findView(R.id.tv_search_mentor_related) as TextView?

    fun updateView(mentor: MentorSearchResult?, reason: String?) {
        val searchProperties = HashMap<String, Any>(1)
        searchProperties["element_content"] = "查看相关行家"
        AnalyticsTracker.setViewProperties(searchView, tracker, searchProperties)

        searchView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // The mentor and its id are checked at click time from the values captured in
                // updateView; if either is null the click does nothing, while a null reason is
                // passed on as it is.
                val m = mentor ?: return
                val id = m.id ?: return
                RecommendMentorListFragment.newInstance(
                        id,
                        reason
                ).postShowEvent()
            }
        })
    }
}
