/*
 * Shows a paged list of users who signed in to an event, loading 20 at a time from the room API.
 * The arguments carry the event as Gson JSON plus an optional invite code. onReadArguments decodes
 * them, creates the PagedMemberList that the adapter shares and sends a tracking event. A delayed
 * first refresh is scheduled on show, resume or attach until one refresh completes. Refresh and
 * load-more both go through loadPage, which fetches a page, maps its headers through
 * PageInfoMapper and writes the results into the shared paging state.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.model4.EventDetail
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.partyroom.detail.PagedMemberList
import com.dorveria.handshake.chat.switchmap.TopicAdapter
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import java.util.concurrent.TimeUnit
import rx.schedulers.Schedulers

class FlashTalkSignInFragment: FDSwipeRefreshListFragment<TopicAdapter>() {

    companion object {
        /**
         * The event is stored as JSON so onReadArguments can rebuild it, and a null invite code is
         * read back as null.
         */
        fun newInstance(topicInfo: EventDetail, inviteCode: String?): FlashTalkSignInFragment {
            val fragment = FlashTalkSignInFragment()
            val bundle = Bundle()
            bundle.putString("topic-info", Gson().toJson(topicInfo))
            bundle.putString("invite-code", inviteCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var topicInfo: EventDetail? = null
    private var inviteCode: String? = null
    private var paging: PagedMemberList? = null
    /**
     * Set only after a refresh completes and cleared again when a refresh fails; while it is
     * false, each show, resume or attach schedules another refresh.
     */
    private var refreshed: Boolean = false

    override fun onReset() {
        super.onReset()

        // With paging null, loadPage stops at once until onReadArguments creates a new list.
        paging?.clear()
        paging = null
    }

    override fun onShow() {
        super.onShow()
        setupPlaceholderClicks()
    }

    override fun onResume() {
        super.onResume()
        setupPlaceholderClicks()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        setupPlaceholderClicks()
    }

    override fun onLoadMore() {
        loadPage(false)
    }

    override fun onRefresh() {
        loadPage(true)
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // Malformed JSON leaves topicInfo null, and loadPage then stops without making a request.
        topicInfo = try {
            Gson().fromJson<EventDetail>(arguments?.getString("topic-info"),
                EventDetail::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        inviteCode = arguments?.getString("invite-code")

        paging = PagedMemberList()

        setRefreshMode("refresh")
        refreshed = false

        // The topic fields are copied as they are, so each one is null if the event failed to
        // parse.
        tracker.pageName = "签到名单"
        tracker.topicId = topicInfo?.id
        tracker.topicName = topicInfo?.name
        tracker.topicSort = topicInfo?.crowdType
        tracker.startTime = topicInfo?.dateStarted
        tracker.chatDuration = topicInfo?.duration
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setDividerVisibility(View.GONE)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_flash_talk_signin
    }

    override fun setupCloseButton(): TopicAdapter {
        return TopicAdapter(topicInfo, paging)
    }

    private fun onPostSetup(): Action1<Throwable> {
        return HttpErrorToastHandler(this)
    }

    private fun setupPlaceholderClicks() {
        // All three conditions must hold, so a paused or hidden fragment, or a list that has
        // already refreshed, schedules nothing; the delay is styleId milliseconds and timer errors
        // are ignored.
        if (isResumed && isVisible && !refreshed) {
            val timer = Observable.timer(styleId.toLong(),
                TimeUnit.MILLISECONDS)
            addSubscription(bindToLifecycle(timer).subscribe(object: Action1<Long> {
                override fun call(tick: Long?) {
                    refreshData()
                }
            }, IgnoreThrowableAction()))
        }
    }

    private fun onLoadingChanged() {
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    private fun loadPage(refresh: Boolean) {
        val eventId = topicInfo?.id
        val page = paging?.page
        // With no event id or no paging state, the loading indicator just stops and no request is
        // made.
        if (eventId.isNullOrEmpty() || page == null) {
            stopLoading()
        } else {
            // A refresh asks for page 1; otherwise the next page is requested, e.g. page 3 while
            // paging is on page 2.
            addSubscription(bindToLifecycle(fetchPage(eventId,
                if (refresh) 1 else page + 1))
                .doOnNext(object: Action1<Triple<Int?, Boolean?, List<UserInfo>?>> {
                    override fun call(result: Triple<Int?, Boolean?, List<UserInfo>?>?) {
                        // Only an explicit false from the response narrows the mode to "refresh";
                        // true or null gives "both".
                        setRefreshMode(if (result?.second == false)
                            "refresh" else "both")
                    }
                }).doOnCompleted(object: Action0 {
                    override fun call() {
                        if (refresh) {
                            refreshed = true
                            setHasMore(true)
                        }
                    }
                }).doOnError(object: Action1<Throwable> {
                    override fun call(error: Throwable?) {
                        if (refresh) {
                            refreshed = false
                            setHasMore(false)
                        }
                    }
                }).doAfterTerminate(object: Action0 {
                    override fun call() {
                        stopLoading()
                    }
                }).subscribe(object: Action1<Triple<Int?, Boolean?, List<UserInfo>?>> {
                    override fun call(result: Triple<Int?, Boolean?, List<UserInfo>?>?) {
                        updatePageState(refresh, result)
                    }
                }, onPostSetup()))
        }
    }

    private fun fetchPage(eventId: String, page: Int): Observable<Triple<Int?, Boolean?, List<UserInfo>?>> {
        // Asks only for members marked "signed" under this invite code, 20 per page, on the IO
        // scheduler.
        return (RetrofitClient.getInstance()
            .create(RoomApi::class.java)
            .getApplyMembersRaw(null, eventId, "signed",
                inviteCode, page, 20))
            .subscribeOn(Schedulers.io())
            .flatMap(PageInfoMapper)
    }

    private fun updatePageState(refresh: Boolean,
                                result: Triple<Int?, Boolean?, List<UserInfo>?>?) {
        // A refresh replaces the data and resets to page 1. A load-more appends the rows and
        // advances the page only when more remain, e.g. page 2 becomes 3 with hasMore true but
        // stays 2 with false.
        paging?.apply {
            totalCount = result?.first
            hasMore = result?.second
            if (refresh) {
                page = 1
                setData(result?.third)
            }
            else {
                if (hasMore == true) {
                    page += 1
                }
                result?.third?.let {
                    appendData(it)
                }
            }
            // The adapter is refreshed only when the list view exists.
            onLoadingChanged()
        }
    }
}
