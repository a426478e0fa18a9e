/*
 * Shows a paged list of OldBankHistoryItem records from the older mentorold bank service, using
 * the same SingleDataListFragment flow as the newer history list. The base class asks for the
 * generic helper types, the layout and the adapter. It then calls requestPage for each page and
 * feeds the items to the OldFundHistoryPresenter. Unlike the newer list, it supplies its own error
 * handler, so load failures go through ErrorHandler2 bound to this fragment.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.balance.view.adapter.OldFundHistoryPresenter
import com.dorveria.handshake.feature.balance.view.viewholder.OldFundHistoryView
import com.dorveria.handshake.mentorold.MentoroldNetManager
import com.dorveria.handshake.mentorold.api.OldBankService
import com.dorveria.handshake.mentorold.model.OldBankHistoryItem
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorMessageAction
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class OldFundHistoryListFragment : SingleDataListFragment<OldBankHistoryItem, OldFundHistoryView>() {

    companion object Factory {
        fun create(): OldFundHistoryListFragment {
            return OldFundHistoryListFragment()
        }
    }

    /**
     * The TypeToken subclass keeps the generic argument, so the base class gets
     * DataHelper<OldBankHistoryItem> rather than the raw type.
     */
    override fun getDataHelperType(): Type {
        return object : TypeToken<DataHelper<OldBankHistoryItem>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<OldBankHistoryItem>>() {}.type
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        SA_APP_VIEW_SCREEN_HELPER.apply {
            // This screen name differs from the one the newer list uses, so analytics keeps the
            // two histories apart.
            setScreenName("人工提现明细")
            trackViewScreen()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        this.setTitle("明细")
        this.setBackgroundResource(R.color.color_bg_fafafa)
    }

    /**
     * Replaces the base class's error action for failed page loads with ErrorHandler2 bound to
     * this fragment.
     */
    override fun createErrorHandler(): Action1<Throwable> {
        return ErrorMessageAction(this)
    }

    override fun createAdapter(): BaseListAdapter<OldBankHistoryItem, OldFundHistoryView> {
        return OldFundHistoryPresenter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * Passes only page and pageSize; offset and cursor are ignored. The old service takes two
     * leading nulls, where the newer one takes three. Subscribing on IO moves the network call off
     * the calling thread.
     */
    override fun requestPage(offset: Int?, page: Int?,
                             cursor: Int?, pageSize: Int?): Observable<List<OldBankHistoryItem>> {
        return MentoroldNetManager
                .getInstance()
                .getService(OldBankService::class.java)
                .listHistory(null, null, page, pageSize)
                .subscribeOn(Schedulers.io())
    }
}
