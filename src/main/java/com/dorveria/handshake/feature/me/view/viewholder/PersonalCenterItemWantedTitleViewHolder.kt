/*
 * Binds the personal-center block of wanted titles from a list of UserCard. updateView switches
 * between an empty layout and a RecyclerView with an edit link. On each non-empty bind it installs
 * a fresh WantedTitlesAdapter over the list. It also sets the add and edit click listeners on
 * every call. Add and edit both open the same AllJournalListFragment entry, and only add is
 * reported to SensorsTracker.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.journal.list.AllJournalListFragment
import com.dorveria.handshake.me.adapter.WantedTitlesAdapter

class PersonalCenterItemWantedTitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
 
    private val mWantedTitleEmptyLayout: ConstraintLayout = itemView.findViewById(R.id.layout_wanted_title_empty)
    private val mAddWantedTitleButton: TextView = itemView.findViewById(R.id.text_view_add_wanted_title_btn)
    private val mWantedTitleRecyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view_wanted_title)
    private val mFixWantedTitleView: TextView = itemView.findViewById(R.id.text_view_fix_wanted_title)

    /**
     * Null and empty lists are treated alike: the empty layout shows, and the list and its edit
     * link are hidden. Each call replaces the listeners set by an earlier bind.
     */
    fun updateView(value: List<UserCard>?) {
        if (value == null || value.isEmpty()) {
            mWantedTitleEmptyLayout.visibility = View.VISIBLE
            mWantedTitleRecyclerView.visibility = View.GONE
            mFixWantedTitleView.visibility = View.GONE
        } else {
            mWantedTitleEmptyLayout.visibility = View.GONE
            mWantedTitleRecyclerView.visibility = View.VISIBLE
            mFixWantedTitleView.visibility = View.VISIBLE
            mWantedTitleRecyclerView.isFocusable = false
            mWantedTitleRecyclerView.adapter = WantedTitlesAdapter(value)
        }
        //话题
        mAddWantedTitleButton.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(buttonId: Int, target: View?) {
                AllJournalListFragment.newInstance("my_personal_center_wanttalk_topic").postShowEvent()
                trackElementClick("添加")
            }
        })
        //编辑
        mFixWantedTitleView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(buttonId: Int, target: View?) {
                AllJournalListFragment.newInstance("my_personal_center_wanttalk_topic").postShowEvent()
            }
        })
        // With nested scrolling off, this inner list does not join nested scrolling with its
        // scrolling parent.
        mWantedTitleRecyclerView.setNestedScrollingEnabled(false)

    }


    /**
     * Reports a click with the fixed page name, putting the element text under element_content.
     */
    private fun trackElementClick(elementContent: String) {
        val properties = HashMap<String, Any>()
        properties.put("element_content", elementContent)
        SensorsTracker.trackPageClick("我的", properties)
    }

}
