package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.SignedMember
import com.dorveria.handshake.api.model.TopicInfo
import com.dorveria.handshake.api.service.ChatRoomApi
import com.dorveria.handshake.common.ui.adapter.Refreshable
import com.dorveria.handshake.common.util.Triplet
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.module.groupchat.data.paging.PageState
import com.dorveria.handshake.module.groupchat.view.adapter.SignedMemberListAdapter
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
 * in PageState.
 */
class BigGroupSignedMemberListFragment : FDSwipeRefreshListFragment<SignedMemberListAdapter>() {

    private var topicInfo: TopicInfo? = null
    private var inviteCode: String? = null
    private var pageState: PageState? = null
    private var loadingMore: Boolean = false

    companion object {
        fun newInstance(topicInfo: TopicInfo, inviteCode: String?): BigGroupSignedMemberListFragment {
            val f = BigGroupSignedMemberListFragment()
            val b = Bundle()
            // Topic info is passed as JSON; initData parses it back and falls back to null on
            // malformed JSON.
            b.putString("topic-info", Gson().toJson(topicInfo))
            b.putString("invite-code", inviteCode)
            f.arguments = b
            return f
        }
    }

    // 从响应头读取总数与是否还有更多，与列表数据一起返回
    private class ResponseMapper : Func1<Response<List<SignedMember>>, Observable<Triplet<Int?, Boolean?, List<SignedMember>?>>> {

        override fun call(response: Response<List<SignedMember>>): Observable<Triplet<Int?, Boolean?, List<SignedMember>?>> {
            // A non-2xx response becomes an HttpException error instead of a result.
            if (!response.isSuccessful()) {
                return Observable.error(HttpException(response))
            }
            // Null when the header is missing or not an integer.
            val totalCount: Int? = try { response.headers().get("X-Total-Count")?.toIntOrNull() } catch (e: IllegalArgumentException) { null }
            // True only when the header is exactly 1; a missing or non-numeric value gives false.
            val hasMore: Boolean? = try { val v = response.headers().get("Has-More")?.toIntOrNull(); v == 1 } catch (e: IllegalArgumentException) { null }
            return Observable.just(Triplet<Int?, Boolean?, List<SignedMember>?>(totalCount, hasMore, response.body()))
        }
        companion object { val INSTANCE = ResponseMapper() }
    }

    private fun loadPage(refresh: Boolean) {
        val tag = topicInfo?.id; val page = pageState?.getPage()
        // Without a topic id or page state no request is made, but the loading indicator is still
        // ended.
        if (tag.isNullOrEmpty() || page == null) { finishLoading(); return }
        // Refresh always asks for page 1; loading more asks for the stored page plus one, e.g.
        // stored page 3 requests page 4.
        val next = if (refresh) 1 else page + 1
        // Pull-up loading is turned off only when the response reports no more items.
        addSubscription(bindToLifecycle(requestSignedMembers(tag, next))
            .doOnNext { o: Triplet<Int?, Boolean?, List<SignedMember>?>? -> setPullMode(if (o?.second == false) "refresh" else "both") }
            .doOnCompleted { -> if (refresh) { loadingMore = true; setRefreshSuccess(true) } }
            .doOnError { _: Throwable -> if (refresh) { loadingMore = false; setRefreshSuccess(false) } }
            .doAfterTerminate { -> finishLoading() }
            .subscribe({ result: Triplet<Int?, Boolean?, List<SignedMember>?>? -> applyPageResult(refresh, result) }, createErrorHandler()))
    }

    private fun applyPageResult(refresh: Boolean, result: Triplet<Int?, Boolean?, List<SignedMember>?>?) {
        // A null result sets the total count and has-more to null.
        pageState?.let { ps -> ps.setTotalCount(result?.first); ps.setHasMore(result?.second)
            // Refresh replaces the items and resets the page; loading more appends and advances
            // the stored page only while more remain.
            if (refresh) { ps.setPage(1); ps.setItems(result?.third) }
            else { if (ps.getHasMore() == true) ps.setPage(ps.getPage()!! + 1); result?.third?.let { ps.addItems(it) } }
            notifyAdapterChanged()
        }
    }

    private fun createErrorHandler(): Action1<Throwable> = ErrorHandler2(this)

    private fun scheduleAutoRefresh() {
        // Called on resume, on becoming visible and on window attach; it schedules only when
        // resumed, visible and loadingMore is false.
        if (isResumed && isVisible && !loadingMore) {
            addSubscription(bindToLifecycle(Observable.timer(getAutoRefreshDelay().toLong(), TimeUnit.MILLISECONDS))
                .subscribe({ autoRefresh() }, ErrorAction()))
        }
    }

    /**
     * Skips the adapter refresh when the list view is gone.
     */
    private fun notifyAdapterChanged() { if (listView != null) (adapter as? Refreshable)?.refresh() }

    /**
     * With page state null, later loads return early without a request.
     */
    override fun onRelease() { super.onRelease(); pageState?.clear(); pageState = null }
    override fun onVisibleToUser() { super.onVisibleToUser(); scheduleAutoRefresh() }
    override fun onResume() { super.onResume(); scheduleAutoRefresh() }
    override fun onViewAttachedToWindow(view: View) { super.onViewAttachedToWindow(view); scheduleAutoRefresh() }
    override fun onLoadMoreData() { loadPage(false) }
    override fun onRefreshData() { loadPage(true) }
    override fun initView(savedInstanceState: Bundle?) { super.initView(savedInstanceState); setDividerVisibility(8) }
    override fun createAdapter(): SignedMemberListAdapter = SignedMemberListAdapter(topicInfo, pageState)
    override fun getLayoutId(): Int = 2131493130

    private fun requestSignedMembers(tag: String, page: Int): Observable<Triplet<Int?, Boolean?, List<SignedMember>?>> {
        return ApiManager.getInstance().create(ChatRoomApi::class.java)
            .getTopicMembers(null, tag, "signed", inviteCode, page, 20)
            .subscribeOn(Schedulers.io())
            .flatMap(ResponseMapper.INSTANCE)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        topicInfo = try { Gson().fromJson<TopicInfo>(arguments?.getString("topic-info"), TopicInfo::class.java) } catch (ignored: JsonSyntaxException) { null }
        inviteCode = arguments?.getString("invite-code")
        pageState = PageState()
        setPullMode("refresh")
        loadingMore = false

        // 上报列表曝光
        val helper = screenViewHelper
        helper.setPageName("签到名单")
        helper.setTopicId(topicInfo?.id)
        helper.setTopicTitle(topicInfo?.title)
        helper.setTopicCategory(topicInfo?.category)
        helper.setTopicStatus(topicInfo?.status)
        helper.setTopicType(topicInfo?.type)
        helper.report()
    }
}
