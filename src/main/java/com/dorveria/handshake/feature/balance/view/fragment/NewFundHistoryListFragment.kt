/*
 * Shows a paged list of BankHistoryItem records from the MentorBankv1 bank service, using the
 * shared SingleDataListFragment flow. The base class asks this subclass for the generic helper
 * types, the layout and the adapter. It then calls requestPage whenever a page is needed and hands
 * the items to the FundHistoryPresenter. The screen-tracking helper is set up in restoreState and
 * is also passed to the presenter, so both report under the same screen.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.balance.view.adapter.FundHistoryPresenter
import com.dorveria.handshake.feature.balance.view.viewholder.FundHistoryView
import com.dorveria.handshake.mentorbankv1.MentorBankv1NetManager
import com.dorveria.handshake.mentorbankv1.api.BankService
import com.dorveria.handshake.mentorbankv1.model.BankHistoryItem
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class NewFundHistoryListFragment : SingleDataListFragment<BankHistoryItem, FundHistoryView>() {

    companion object Factory {
        fun create(): NewFundHistoryListFragment {
            return NewFundHistoryListFragment()
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the full DataHelper<BankHistoryItem> type at runtime,
     * which a plain class literal would erase to the raw type.
     */
    override fun getDataHelperType(): Type {
        return object : TypeToken<DataHelper<BankHistoryItem>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<BankHistoryItem>>() {}.type
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        SA_APP_VIEW_SCREEN_HELPER.apply {
            setScreenName("自动提现明细")
            trackViewScreen()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        this.setTitle("明细")
        this.setBackgroundResource(R.color.color_bg_fafafa)
    }

    override fun createAdapter(): BaseListAdapter<BankHistoryItem, FundHistoryView> {
        return FundHistoryPresenter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * Only page and pageSize reach the service, and offset and cursor are ignored, so paging here
     * goes by page number. Subscribing on the IO scheduler moves the network call off the calling
     * thread.
     */
    override fun requestPage(offset: Int?, page: Int?,
                             cursor: Int?, pageSize: Int?): Observable<List<BankHistoryItem>> {
        return MentorBankv1NetManager
                .getInstance()
                .getService(BankService::class.java)
                .listHistory(null, null, null, page, pageSize)
                .subscribeOn(Schedulers.io())
    }
}
