/*
 * Lifecycle helper for the study room detail fragment that fills the tag_view member list from
 * viewModel.tags and refreshes running tasks whenever toggleLive emits. Views are found and bound
 * on the first update only, guarded by updated. When uiReady is set, onStart also redraws from the
 * current tags, apart from what LiveData delivers.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.feature.studyroom.helper.SRDetailFragmentObserver
import com.dorveria.handshake.chat.adapter.MemberAdapter

class SRMemberHelper : SRDetailFragmentObserver() {

    private var recyclerView: RecyclerView? = null
    private var updated: Boolean = false
    private val adapter = MemberAdapter()

    // 成员列表数据更新回调
    private val listener by lazy {
        // Ignores the emitted value, rereads viewModel.tags and drops null entries.
        Observer<Any> { _ ->
            updateList(viewModel.tags?.filterNotNull())
        }
    }

    // “任务”更新 外部回调
    private val signal by lazy {
        Observer<Any> {
            refreshTaskRunning()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Gives the adapter its page id before any members arrive.
        adapter.setPageId(safeId)

        if (hasViewModel()) {
            fragment?.let {

                // 监听数据变化，只有监听到变化后，才会对页面进行更新
                viewModel.tagsLive.observe(it, listener)
                viewModel.toggleLive.observe(it, signal)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (hasViewModel()) {
            if (viewModel.uiReady) {
                updateList(viewModel.tags?.filterNotNull())
            }
        }
    }

    private fun performUpdate() {
        // Makes the view lookup run once, whichever of the two callbacks comes first.
        if (updated) return
        initRes()
        updated = true
    }

    private fun initRes() {
        fragment?.let {
            // 成员List
            recyclerView = (it.findViewById(R.id.tag_view) as RecyclerView?)
            recyclerView?.adapter = adapter
        }
    }

    private fun refreshTaskRunning() {
        performUpdate()
        adapter.refreshRunningTasks()
    }

    private fun updateList(list: List<RoomMember>?) {
        performUpdate()
        adapter.submitMembers(list)
    }
}
