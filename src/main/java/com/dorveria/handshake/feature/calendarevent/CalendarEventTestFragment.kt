/*
 * Loads calendar events through CalendarEventLoader while the view is built and shows them in a
 * RecyclerView through a CalendarEventAdapter.
 */
package com.dorveria.handshake.feature.calendarevent

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.fragment.FDFragment

class CalendarEventTestFragment : FDFragment() {

    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_event_test
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The cast throws if the layout's view is not a RecyclerView.
        recyclerView = findView(R.id.recycler_view_calendarEvents) as RecyclerView

        setupRecyclerView()

        (findView(R.id.btn_calendarEvents_reload) as TextView).setOnClickListener(object : GKOnClickListener() {
            protected override fun onViewClicked(id: Int, v: View) {
            }
        })
    }

    /**
     * 加载日历事件，再显示在RecyclerView上
     */
    private fun setupRecyclerView() {
        // context!! throws when the fragment is not attached; a null result leaves the list
        // without an adapter, so nothing is shown.
        val loadedEvents = CalendarEventLoader.loadEvents(context!!)
        if (loadedEvents != null) {
            val adapter = CalendarEventAdapter(loadedEvents)
            recyclerView!!.adapter = adapter
        }
    }

    companion object
}
