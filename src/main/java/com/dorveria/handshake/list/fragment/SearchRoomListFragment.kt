/*
 * Lists the rooms of one topic in a swipe-to-refresh list, loading them from the search API by the
 * topic id passed in the arguments. onRefresh runs one load at a time, guarded by loading3; on
 * success it stores the rooms, recolors the background and rebuilds the adapter's items. onResume
 * schedules a delayed refreshData while hasMore is not true. onReadArguments registers a
 * ListenRoomHelper observer with the source data from the arguments and tracks the page view.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.search.adapter2.VisitorTopicAdapter
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.SearchApi
import com.dorveria.handshake.model4.RoomStatus
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SearchRoomListFragment : FDSwipeRefreshListFragment<VisitorTopicAdapter>() {
    private var topicId: String? = null
    private var topicName: String? = null
    private var rooms: List<RoomStatus>? = null
    /**
     * True from the start of a load until its subscription is unsubscribed; both onRefresh and
     * onPostSetup check it.
     */
    private var loading3 = false

    override fun getLayoutId(): Int = R.layout.fragment_room_topic

    override fun createAdapter(): VisitorTopicAdapter =
        VisitorTopicAdapter(rooms, topicName, hashId)

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        setRefreshMode("refresh")
        topicId = arguments?.getString("topic_id_key")
        topicName = arguments?.getString("topic_name_key")
        lifecycle.addObserver(ListenRoomHelper(SensorsBundles.getFrom(arguments)))
        setupPlaceholderClicks()
    }

    override fun onResume() {
        super.onResume()
        // A null hasMore counts like false, so a refresh is scheduled.
        if (hasMore != true) onPostSetup()
    }

    override fun onRefresh() {
        // A refresh requested while one is running only stops the refresh indicator; the running
        // load continues.
        if (loading3) {
            stopLoading()
            return
        }
        loading3 = true
        bindToLifecycle(requestRooms(topicId))
            .doOnTerminate {
                stopLoading()
            }
            .doOnUnsubscribe { loading3 = false }
            .subscribe({
                           // rooms is set before onLoadingChanged, which reads it to choose the
                           // background.
                           rooms = it
                           onLoadingChanged()
                           adapter?.also { adapter ->
                               adapter.setRooms(it)
                               adapter.buildItems()
                               adapter.notifyDataSetChanged()
                           }
                       },
                       HttpErrorToastHandler(this))
            .also {
                addSubscription(it)
            }
    }

    private fun requestRooms(kid: String?): Observable<List<RoomStatus>> =
        if (kid.isNullOrEmpty()) { Observable.error(NullPointerException()) } else {
            Mentorflashtalkv2NetManager.getInstance()
                .create(SearchApi::class.java)
                .searchTopicRooms(null, kid, null, null)
                .subscribeOn(Schedulers.io())
        }

    private fun onLoadingChanged() {
        // Example: a topic with a name but an empty room list still counts as empty and gets the
        // dark pink color.
        val empty = topicName.isNullOrEmpty() || rooms.isNullOrEmpty()
        setBackgroundResource(if (empty) R.color.colorPrimaryPinkDark else R.drawable.shape_bg_pink_170)
    }

    private fun onPostSetup() {
        if (loading3) {return}
        // Waits 300 ms before refreshData; the timer is bound to the lifecycle and kept with the
        // other subscriptions.
        bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
            .subscribe({
                           refreshData()
                       },
                       IgnoreThrowableAction())
            .also { addSubscription(it) }
    }

    private fun setupPlaceholderClicks() {
        // Sends a page-view event through the inherited tracker.
        tracker.apply {
            pageName = "局房间列表"
            track()
        }
    }

    companion object Factory {
        fun newInstance(
            topicId: String,
            nameContainsEm: String,
            sourcePage: String?,
            sourceSection: String?,
            sourceElement: String?,
            sourceIndex: Int?
        ): SearchRoomListFragment = SearchRoomListFragment().also {
            // A null sourceIndex stays null and any other value becomes its string; the topic id
            // and name go into the same bundle that onReadArguments reads.
            val args = SensorsBundles.buildFrom(sourcePage, sourceSection, null, sourceElement, sourceIndex?.toString(), null)
            args.putString("topic_id_key", topicId)
            args.putString("topic_name_key", nameContainsEm)
            it.arguments = args
        }
    }

}
