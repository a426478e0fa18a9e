/*
 * Shows a paged list of study rooms with pull-to-refresh and load-more. onReadArguments builds the
 * handler, the StudyRoomList shared with the adapter and the PagedState; it also attaches the
 * listener helper, tracks the page view and posts the first-enter guide once. Both kinds of load
 * go through requestPage, which updates the pager before the result reaches addItems, which
 * replaces the list, or showList, which appends to it. A resume after the data has loaded
 * schedules a refresh 300 ms later, and onStop cancels it if it is still pending.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomListItem
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.studyroom.helper.ListenStudyRoomHelper
import com.dorveria.handshake.feature.studyroom.view.dialogfragment.FirstGuideDialogFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.chat.adapter.StudyRoomListAdapter
import com.dorveria.handshake.studyroom.cache.StudyRoomList
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

class ListStudyRoomFragment : FDSwipeRefreshListFragment<StudyRoomListAdapter>() {
    private lateinit var dataHelper: StudyRoomList
    private var retrieving: Boolean = false
    /**
     * Supplies the next page index and the page size; requestPage feeds each result back into it.
     */
    private lateinit var pagerHelper: PagedState<RoomListItem>
    private lateinit var mHandler: Handler

    /**
     * One shared Runnable, so removeCallbacks in onStop cancels exactly the refresh that was
     * posted.
     */
    private val retrieveDelayed = Runnable { refreshData() }

    override fun onResume() {
        super.onResume()
        // Reschedules only once dataHelper reports loaded data and the retrieving flag is not set.
        if (dataHelper.isLoaded && !retrieving) {
            scheduleRetrieve()
        }
    }

    override fun onStop() {
        super.onStop()
        mHandler.removeCallbacks(retrieveDelayed)
    }

    private fun scheduleRetrieve() {
        mHandler.postDelayed(retrieveDelayed, 300)
    }

    override fun onRefresh() {
        // Passes reset = true so the pager starts over, and the returned page replaces the adapter
        // content.
        addSubscription(bindToLifecycle(requestPage(true))
                .doAfterTerminate(Action0 { stopLoading() })
                .subscribe(Action1(this::addItems), HttpErrorToastHandler(this)))
    }

    override fun onLoadMore() {
        addSubscription(bindToLifecycle(requestPage(false))
                .doAfterTerminate(Action0 { stopLoading() })
                .subscribe(Action1(this::showList), HttpErrorToastHandler(this)))
    }

    // 通过页号和页容量，来获取数据 （所谓的分页）
    private fun requestPage(reset: Boolean): Observable<List<RoomListItem>> {
        // doOnNext runs before the subscriber, so the pager has recorded the page, together with
        // the retrieving flag, before addItems or showList sees it.
        return StudyRoomPageApi.fetchMembers(pagerHelper.nextPage(reset), pagerHelper.pageSize)
                .doOnNext(Action1 { pagerHelper.updatePage(retrieving, it) })
    }

    private fun setupPlaceholderClicks() {
        tracker.pageName = "无声列表"
        tracker.track()
    }

    override fun isRefreshOnStart(): Boolean {
        return true
    }

    // 真正填充到recycle中的数据在这
    override fun createAdapter(): StudyRoomListAdapter {
        // The adapter shares dataHelper, so that StudyRoomList holds what the list shows.
        return StudyRoomListAdapter(dataHelper, hashId)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        mHandler = Handler()
        dataHelper = StudyRoomList()

        pagerHelper = PagedState()

        // 开始监听自习室
        lifecycle.addObserver(ListenStudyRoomHelper())
        // 埋点
        setupPlaceholderClicks()
        // 弹出引导
        if (!PrefsStore.getBoolean("has_show_study_room_first_enter_guide")) {
            // The flag is stored right after posting, so the guide appears only once for as long
            // as the stored preference is kept.
            FirstGuideDialogFragment.newInstance().postEmptyEvent()
            PrefsStore.putBoolean("has_show_study_room_first_enter_guide", true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_sr_list
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        setToolbarBackground(R.color.title_bar_color)

        // 不画分割线
        setDividerVisibility(View.GONE)
        // 标题设置
        setTitle(getString(R.string.study_room))
    }

    private fun addItems(list: List<RoomListItem>?) {
        adapter?.replaceStudyRooms(list)
        // Load-more is enabled only when the refreshed page has items.
        if (!list.isNullOrEmpty()) {
            setRefreshMode("both")
        }
    }

    private fun showList(list: List<RoomListItem>?) {
        // An empty page ends paging: only refresh stays enabled and a no-more-data toast is shown.
        if (list.isNullOrEmpty()) {
            setRefreshMode("refresh")
            showShortToast(getString(R.string.no_more_data))
            return
        }
        adapter?.appendStudyRooms(list)
    }

    companion object {

        fun newInstance(): ListStudyRoomFragment {
            return ListStudyRoomFragment()
        }
    }
}
