/*
 * Shows a topic's signed members in a swipe-refresh list, fetched 20 at a time. initData decodes
 * the topic and invite code from the arguments, creates the PagedMemberList that the TopicAdapter
 * also reads, and reports a screen view. Refresh and load-more both go through loadPage, which
 * requests page 1 or the next page on the IO scheduler. ResponseMapper reads the count and
 * more-flag from the headers, and applyPageResult writes everything into the shared page state
 * before redrawing. Resume, visibility and window attach each schedule a delayed refresh while
 * loadingMore is false.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.os.Bundle
import android.view.View

import com.dorveria.handshake.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.model4.EventDetail
import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.chat.switchmap.TopicAdapter
import com.dorveria.handshake.common.model.ZipData3 as Triplet
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.partyroom.detail.PagedMemberList
import com.dorveria.handshake.module.base.helper.ErrorHandler2

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response

/**
 * Lists signed members of a topic, 20 per request, keeping the page number, total count and items
 * in PagedMemberList.
 */
class BigGroupSignedMemberListFragment : FDSwipeRefreshListFragment<TopicAdapter>() {

    /**
     * Decoded from the "topic-info" argument; stays null if that JSON is malformed, and then
     * loadPage never requests.
     */
    private var topicInfo: EventDetail? = null
    private var inviteCode: String? = null
    /**
     * Shared with the adapter, so it is mutated in place rather than replaced, except on reset.
     */
    private var pageState: PagedMemberList? = null
    /**
     * Becomes true once a refresh completes, which stops further auto refreshes, and false again
     * when a refresh fails.
     */
    private var loadingMore: Boolean = false

    companion object {
        /**
         * The topic is stored as Gson JSON because the Bundle only holds it as a string; initData
         * parses it back.
         */
        fun newInstance(topicInfo: EventDetail, inviteCode: String?): BigGroupSignedMemberListFragment {
            val f = BigGroupSignedMemberListFragment()
            val b = Bundle()
            b.putString("topic-info", Gson().toJson(topicInfo))
            b.putString("invite-code", inviteCode)
            f.arguments = b
            return f
        }
    }

    // 从响应头读取总数与是否还有更多，与列表数据一起返回
    private class ResponseMapper : Func1<Response<List<UserInfo>>, Observable<Triplet<Int?, Boolean?, List<UserInfo>?>>> {

        /**
         * A non-2xx response becomes an HttpException error, so it reaches the error handler
         * instead of applyPageResult.
         */
        override fun call(response: Response<List<UserInfo>>): Observable<Triplet<Int?, Boolean?, List<UserInfo>?>> {
            if (!response.isSuccessful()) {
                return Observable.error(HttpException(response))
            }
            // "X-Total-Count: 37" gives 37; a missing or non-numeric header gives null.
            val totalCount: Int? = try { response.headers().get("X-Total-Count")?.toIntOrNull() } catch (e: IllegalArgumentException) { null }
            // Only a header value of exactly 1 gives true; "0", text or a missing header all give
            // false.
            val hasMore: Boolean? = try { val v = response.headers().get("Has-More")?.toIntOrNull(); v == 1 } catch (e: IllegalArgumentException) { null }
            return Observable.just(Triplet<Int?, Boolean?, List<UserInfo>?>(totalCount, hasMore, response.body()))
        }
        companion object { val INSTANCE = ResponseMapper() }
    }

    private fun loadPage(refresh: Boolean) {
        val tag = topicInfo?.id; val page = pageState?.page
        // No topic id, or page state cleared by onReset, means there is nothing to request, so
        // only the spinner is stopped.
        if (tag.isNullOrEmpty() || page == null) { stopLoading(); return }
        // With page at 3, load-more asks for 4, while refresh always asks for 1.
        val next = if (refresh) 1 else page + 1
        // Load-more stays enabled ("both") unless the server explicitly reported no more items.
        addSubscription(bindToLifecycle(requestSignedMembers(tag, next))
            .doOnNext { o: Triplet<Int?, Boolean?, List<UserInfo>?>? -> setRefreshMode(if (o?.second == false) "refresh" else "both") }
            .doOnCompleted { -> if (refresh) { loadingMore = true; setHasMore(true) } }
            .doOnError { _: Throwable -> if (refresh) { loadingMore = false; setHasMore(false) } }
            .doAfterTerminate { -> stopLoading() }
            .subscribe({ result: Triplet<Int?, Boolean?, List<UserInfo>?>? -> applyPageResult(refresh, result) }, createErrorHandler()))
    }

    private fun applyPageResult(refresh: Boolean, result: Triplet<Int?, Boolean?, List<UserInfo>?>?) {
        // Both counters are overwritten even on load-more, so a null header clears the earlier
        // total.
        pageState?.let { ps -> ps.totalCount = result?.first; ps.hasMore = result?.second
            // Refresh replaces the data and rewinds to page 1, while load-more appends and moves
            // the page forward only when more remain.
            if (refresh) { ps.page = 1; ps.setData(result?.third) }
            else { if (ps.hasMore == true) ps.page += 1; result?.third?.let { ps.appendData(it) } }
            notifyAdapterChanged()
        }
    }

    private fun createErrorHandler(): Action1<Throwable> = ErrorHandler2(this)

    /**
     * Fires refreshData after getRefreshDelay milliseconds, bound to the lifecycle and with timer
     * errors ignored; repeated lifecycle callbacks can each schedule one.
     */
    private fun scheduleAutoRefresh() {
        if (isResumed && isVisible && !loadingMore) {
            addSubscription(bindToLifecycle(Observable.timer(getRefreshDelay(), TimeUnit.MILLISECONDS))
                .subscribe({ refreshData() }, ErrorAction()))
        }
    }

    /**
     * Skipped while there is no RecyclerView, such as before the view exists.
     */
    private fun notifyAdapterChanged() { if (recyclerView != null) adapter?.refresh() }

    /**
     * Nulling pageState makes any later loadPage return early.
     */
    override fun onReset() { super.onReset(); pageState?.clear(); pageState = null }
    override fun onVisibleToUser() { super.onVisibleToUser(); scheduleAutoRefresh() }
    override fun onResume() { super.onResume(); scheduleAutoRefresh() }
    override fun onViewAttachedToWindow(view: View) { super.onViewAttachedToWindow(view); scheduleAutoRefresh() }
    override fun onLoadMore() { loadPage(false) }
    override fun onRefresh() { loadPage(true) }
    override fun initView(savedInstanceState: Bundle?) { super.initView(savedInstanceState); setDividerVisibility(View.GONE) }
    override fun createAdapter(): TopicAdapter = TopicAdapter(topicInfo, pageState)
    override fun getLayoutId(): Int = R.layout.fragment_refresh_list

    private fun requestSignedMembers(tag: String, page: Int): Observable<Triplet<Int?, Boolean?, List<UserInfo>?>> {
        return RetrofitClient.getInstance().create(RoomApi::class.java)
            .getApplyMembersRaw(null, tag, "signed", inviteCode, page, 20)
            .subscribeOn(Schedulers.io())
            .flatMap(ResponseMapper.INSTANCE)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The argument parse falls back to null on JsonSyntaxException, leaving every
        // topic-derived field empty.
        topicInfo = try { Gson().fromJson<EventDetail>(arguments?.getString("topic-info"), EventDetail::class.java) } catch (ignored: JsonSyntaxException) { null }
        inviteCode = arguments?.getString("invite-code")
        pageState = PagedMemberList()
        // Starts refresh-only; load-more is enabled after a response with more items.
        setRefreshMode("refresh")
        loadingMore = false

        // 上报列表曝光
        val helper = SA_APP_VIEW_SCREEN_HELPER
        helper.pageName = "签到名单"
        helper.topicId = topicInfo?.id
        helper.topicName = topicInfo?.name
        helper.topicSort = topicInfo?.crowdType
        helper.startTime = topicInfo?.dateStarted
        helper.chatDuration = topicInfo?.duration
        helper.track()
    }
}
