/*
 * Shows a list of chat items and loads further pages, using the oldest loaded item's creation time
 * as the cursor, once the list is scrolled to its top or all rows fit on screen. Every request
 * goes through requestPage, which reverses the reply into the order the list uses. fetchPage then
 * hands the result to updateList. A refresh replaces the whole list and scrolls to the end; a
 * paged load appends and scrolls relative to the rows that were visible before the update. The
 * shared loadRequested flag lets only one request run at a time, and the finished flag stops
 * onShow and onResume from refreshing again once a refresh has completed.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.MaskedBallEvent
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent as NoticeClickEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MessageListAdapter as CaptainChatAdapter
import com.dorveria.handshake.mentorhornv1.Mentorhornv1NetManager as ApiClient
import com.dorveria.handshake.mentorhorn.api.MentorHornApi
import com.dorveria.handshake.notice.model.Notice as ChatItem
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CaptainChatDetailFragment : FDFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: CaptainChatAdapter? = null

    /**
     * The same instance is passed to the adapter in initView; updateList and the login and logout
     * handlers change it and then call notifyAdapter.
     */
    private var pageList: DataHelper<ChatItem>? = null

    /**
     * Creation time of the oldest loaded item. Null asks for the first page, and refresh requests
     * pass null whatever this holds.
     */
    private var cursor: String? = null
    /**
     * Set when a refresh completes and cleared when a refresh fails; while it is true,
     * scheduleRefresh does nothing.
     */
    private var finished = false
    /**
     * Guards against overlapping requests: refreshAll and loadNextPage set it, and fetchPage's
     * doOnTerminate clears it.
     */
    private var loadRequested =false



    override fun getLayoutRes(): Int {
        return R.layout.fragment_captain_chat_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("递爪队长")
        recyclerView = findView(R.id.recycler_view) as RecyclerView?
        adapter = CaptainChatAdapter(pageList, screenViewHelper)
        setupRecyclerView()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        pageList = DataHelper()
        cursor = null
        finished = false
        loadRequested = false
    }

    private fun setupRecyclerView() {
        recyclerView?.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = this@CaptainChatDetailFragment.adapter
            // Detaching removes the adapter from the list, and attaching puts it back only if none
            // is set, so the one adapter is reused across window attachments.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (v is RecyclerView) {
                        if (v.adapter == null) {
                            v.adapter = this@CaptainChatDetailFragment.adapter
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v is RecyclerView) {
                        v.adapter = null
                    }
                }
            })
            attachScrollListener()
        }
    }

    private fun attachScrollListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Loads only when scrolling stops at the top (it can still move down but not up)
                // or when all rows fit on screen (it cannot move either way); stopping at the
                // bottom or in the middle loads nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val canScrollDown = recyclerView.canScrollVertically(1)
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    if (canScrollDown && !canScrollUp) {
                        loadNextPage()
                    } else if (!canScrollDown && !canScrollUp) {
                        loadNextPage()
                    }
                }
            }
        })
    }

    private fun loadNextPage() {
        // A call made while any request, including a refresh, is in flight is dropped, not queued.
        if (loadRequested) return
        loadRequested = true
        loadFirstPage()
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Login and logout both empty and redraw the list before refreshing; if a request is
        // already running, refreshAll returns early and the list stays empty until a later load
        // fills it.
        bindUntilDestroy(EventBus.observe(LoginEvent::class.java))
            .subscribe ({
                pageList?.replaceAll(null)
                notifyAdapter()
                this.refreshAll()
            }, ErrorAction())
            .let(::addSubscription)
        bindUntilDestroy(EventBus.observe(LogoutEvent::class.java))
            .subscribe ({
                pageList?.replaceAll(null)
                notifyAdapter()
                this.refreshAll()
            }, ErrorAction())
            .let(::addSubscription)
        bindUntilDestroy(EventBus.observe(MaskedBallEvent::class.java))
            .subscribe({
                this.refreshAll()
            }, ErrorAction())
            .let(::addSubscription)
    }

    override fun onShow() {
        super.onShow()
        scheduleRefresh()
    }

    private fun scheduleRefresh() {
        if (finished) return
        // The refresh runs from a zero-delay timer callback rather than inline.
        bindUntilDestroy(Observable.timer(0, TimeUnit.MILLISECONDS))
            .subscribe({

                refreshAll()
            }, ErrorAction())
            .let(::addSubscription)
    }

    fun refreshAll() {
        if (loadRequested) return
        loadRequested = true
        refreshPages()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on resume only while the fragment is visible.
        if (!isVisible) return
        scheduleRefresh()

    }

    override fun clearViews() {
        super.clearViews()
        adapter = null
        recyclerView = null
    }

    private fun loadFirstPage() {
        fetchPage(false)
}

    private fun refreshPages() {
        fetchPage(true)
    }

    private fun fetchPage(refresh: Boolean) {
        // A refresh ignores the stored cursor and asks for the first page, while a paged load
        // continues from the oldest item seen so far.
        bindUntilDestroy(requestPage(if (refresh) null else cursor))
            .doOnNext { list ->
                val oldestItem = list?.firstOrNull()
                // The cursor comes from the first element after reversal, the oldest one; an empty
                // or null page leaves the previous cursor in place.
                if (oldestItem != null) {
                    cursor = oldestItem.dateCreated
                }
            }
            .doOnCompleted {
                // Only a successful refresh marks the fragment finished and posts the click event;
                // paged loads leave finished untouched.
                if (refresh) {
                    finished = true
                    EventBus.post(NoticeClickEvent())
                }
            }
            .doOnError {
                if (refresh) {
                    finished = false
                }
            }
            .doOnTerminate{
                // Runs on both completion and error, so a failed request does not block later
                // loads.
                loadRequested = false
            }
            .subscribe ({ list ->
                updateList(list, refresh)
            }, ErrorHandler2(this))
            .let(::addSubscription)
    }


    private fun requestPage(cursor: String?): Observable<List<ChatItem>?> {
        // Every filter is null except the "desc" sort argument and the cursor; the call is
        // subscribed on the io scheduler and the reply is reversed before fetchPage sees it.
        return ApiClient.client().create(MentorHornApi::class.java)
            .listChatItems(null, null, null, null, null, "desc", null, cursor)
            .subscribeOn(Schedulers.io())
            .map(lReversedList)
    }

    companion object {

        @JvmStatic
        fun newInstance(position: String? = null): CaptainChatDetailFragment {
            val fragment = CaptainChatDetailFragment()
            // position is the only value set in the arguments; the other five are null.
            val arguments = ArgumentsUtils.createArguments(position, null, null, null, null, null)
            fragment.setArguments(arguments)
            return fragment
        }
    }

    private object lReversedList : Func1<List<ChatItem>?,List<ChatItem>?> {
        override fun call(raw: List<ChatItem>?): List<ChatItem>? {
            // asReversed gives a reversed view over the reply instead of a copy; a null reply
            // stays null.
            return raw?.asReversed()
        }
    }

    private fun updateList(list: List<ChatItem>?, refresh: Boolean) {
        val dataList = pageList ?: return
        // A refresh replaces everything, even with a null or empty list, and then jumps to the
        // last row.
        if (refresh) {
            dataList.replaceAll(list)
            notifyAdapter()
            scrollToLast()
            return
        }

        // An empty page changes nothing, and a false from appendData skips the redraw and the
        // scroll.
        if (list.isNullOrEmpty()) return

        val appended = dataList.appendData(list)
        if (!appended) return

        // The visible positions are read before notifyAdapter, so the scroll target is based on
        // the layout as it was before the new page.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val secondVisible = layoutManager?.findLastVisibleItemPosition() ?: -1

        notifyAdapter()
        computeScrollPosition(firstVisible, secondVisible, list.size)
    }

    private fun notifyAdapter() {
        // Returns once clearViews has cleared the view, so late replies do not redraw a detached
        // list.
        recyclerView ?: return
        adapter?.refresh()
    }

    /**
     * Offsets the position seen before the update by the page size. With no visible row (-1) and a
     * 20-item page, the target is 19. With one visible row at 0 (first equals last), it is 0 + 20
     * - 1 = 19. With rows 0 to 7 visible, it is 7 + 20 = 27. The page is never empty here, so the
     * target is never negative.
     */
    private fun computeScrollPosition(firstVisible: Int, secondVisible: Int, size: Int) {
        val target = if (firstVisible < 0) {
            size - 1
        } else if (firstVisible == secondVisible || secondVisible < 0) {
            firstVisible + size - 1
        } else {
            secondVisible + size
        }
        scrollToPosition(target)
    }

    private fun scrollToLast() {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val count = layoutManager.itemCount
        // An empty list leaves the scroll position alone.
        if (count > 0) {
            layoutManager.scrollToPosition(count - 1)
        }
    }

    private fun scrollToPosition(position: Int) {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        // A target at or past itemCount is ignored rather than clamped.
        if (position < layoutManager.itemCount) {
            layoutManager.scrollToPosition(position)
        }
    }

}
