/*
 * Shows the paged message centre list on top of SingleDataListFragment, which calls requestPage to
 * load each page from the conversations API. The adapter is built over the fragment's data helper.
 * The fragment also supplies its layout, RecyclerView id and the full generic types of its data
 * and pager helpers. Screen tracking happens on restore, and a MentorRefreshEvent is posted on
 * destroy.
 */
package com.dorveria.handshake.feature.notice.view.fragment

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as DataListHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.notice.view.viewholder.NoticeSummaryViewHolder
import com.dorveria.handshake.mentorhornv1.Mentorhornv1NetManager
import com.dorveria.handshake.mentorhorn.api.MentorHornApi
import com.dorveria.handshake.notice.model.NoticeSummary
import com.dorveria.handshake.module.notice.event.MentorRefreshEvent
import com.dorveria.handshake.module.notice.view.adapter.NoticeSummaryListAdapter
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

/**
 * 消息中心列表
 */
class NoticeSummaryListFragment : SingleDataListFragment<NoticeSummary, NoticeSummaryViewHolder>() {

    /**
     * The screen name is set before trackViewScreen so the tracked view carries it; this repeats
     * on every restoreState call.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("消息中心")
        SA_APP_VIEW_SCREEN_HELPER.trackViewScreen()
    }

    /**
     * The title and background are applied after the base class finishes its own onViewReady.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        setTitle("消息中心")
        setBackgroundResource(R.color.notice_summary_list_color)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted after super.onDestroy, so MentorRefreshEvent listeners hear about it each time
        // this list is destroyed.
        EventBus.post(MentorRefreshEvent())
    }

    /**
     * An anonymous TypeToken subclass captures the full generic type, which a plain class literal
     * cannot carry because of erasure.
     */
    override fun getDataHelperType(): Type {
        return object : TypeToken<DataListHelper<NoticeSummary?>?>() {
        }.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<NoticeSummary?>?>() {
        }.type
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_single_notice_summary_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.f_notice_summary_list_recycler_view
    }

    /**
     * The adapter shares the fragment's data helper and the screen helper, so both see the same
     * list and tracking state.
     */
    override fun createAdapter(): BaseListAdapter<NoticeSummary, NoticeSummaryViewHolder>? {
        return NoticeSummaryListAdapter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * toList waits for getConversations to complete and emits every item as one list, so an empty
     * response still yields an empty page.
     */
    override fun requestPage(offset: Int?, page: Int?, cursor: Int?, pageSize: Int?): Observable<List<NoticeSummary>> {
        // Only page and pageSize reach the request, so offset and cursor are ignored. The call is
        // subscribed on the io scheduler, which keeps it off the main thread.
        return Mentorhornv1NetManager.getInstance()
            .createRetrofitService(MentorHornApi::class.java)
            .getConversations(null,
                page,
                pageSize,
                null,
                null)
            .toList()
            .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * No arguments are set; the fragment needs none.
         */
        fun newInstance(): NoticeSummaryListFragment {
            return NoticeSummaryListFragment()
        }
    }
}
