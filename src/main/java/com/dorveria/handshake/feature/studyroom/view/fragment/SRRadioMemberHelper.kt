/*
 * Lifecycle helper for the study room detail fragment that shows the listener list in members_rv
 * and their count in observer_count_tv. The list comes from itemsLive emissions, or from
 * viewModel.items in onStart once networkReady is set. Views are bound on the first update only.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.feature.studyroom.helper.SRDetailFragmentObserver
import com.dorveria.handshake.chat.adapter.MemberListAdapter

class SRRadioMemberHelper : SRDetailFragmentObserver() {

    private var recyclerView: RecyclerView? = null
    private var countView: TextView? = null
    private var updated: Boolean = false
    private val adapter = MemberListAdapter()

    private val listener by lazy {
        Observer<List<RoomMember?>> {
            // Null entries are dropped, so [a, null, b] shows two members.
            updateList(it?.filterNotNull())
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (hasViewModel()) {
            fragment?.let {
                viewModel.itemsLive.observe(it, listener)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (hasViewModel()) {
            if (viewModel.networkReady) {
                updateList(viewModel.items?.filterNotNull())
            }
        }
    }

    private fun performUpdate() {
        // Keeps initRes to a single run.
        if (updated) return
        initRes()
        updated = true
    }

    private fun initRes() {
        fragment?.let {
            recyclerView = (it.findViewById(R.id.members_rv) as RecyclerView?)
            recyclerView?.adapter = adapter
            countView = (it.findViewById(R.id.observer_count_tv) as TextView?)
        }
    }

    private fun updateList(list: List<RoomMember>?) {
        performUpdate()
        countView?.let {
            // A null list shows 旁听 0; the label is set before the adapter receives the same list.
            it.text = "旁听 ${list?.size ?: 0}"
        }
        adapter.setMembers(list)
    }
}
