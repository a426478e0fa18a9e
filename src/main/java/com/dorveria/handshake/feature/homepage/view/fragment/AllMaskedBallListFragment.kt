/*
 * Lists MaskedBallGroup items in a single-data list with MaskedBallAdapter. The list is fetched
 * only for the first page, from retrieveTopicListWithLocation. Three EventBus events each clear
 * the shared data helper, redraw the empty list and start a fresh fetch. The private TypeToken
 * subclasses give the base class the full generic types of its helpers.
 */
package com.dorveria.handshake.feature.homepage.view.fragment

import android.os.Bundle
import android.view.View

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper as DataListHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.homepage.view.adapter.MaskedBallAdapter
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.repository.retrieveTopicListWithLocation
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeSignUpMaskedBallItemViewHolder
import com.dorveria.handshake.model5.RecommendTopic as MaskedBallGroup

import java.lang.reflect.Type

import rx.Observable
import rx.functions.Func1

class AllMaskedBallListFragment : SingleDataListFragment<MaskedBallGroup, HomeSignUpMaskedBallItemViewHolder>() {

    companion object {

    }

    /**
     * Subclassing TypeToken keeps the type argument of DataListHelper<MaskedBallGroup>, which
     * erasure would drop from a plain class literal.
     */
    private class DataListTypeToken : TypeToken<DataListHelper<MaskedBallGroup>>()

    private class PagerListTypeToken : TypeToken<PagerHelper<MaskedBallGroup>>()

    override fun subscribeEvents() {
        super.subscribeEvents()

        /**
         * Clearing first and refreshing the adapter empties the list on screen at once, before
         * refreshData brings in the new items. Errors go to ErrorAction.
         */
        bindSubscription(
            bindLifecycle(EventBus.toObservable(LoginEvent::class.java)).subscribe({
                getDataHelper()?.clear()
                refreshAdapter()
                refreshData()
            }, ErrorAction())
        )

        bindSubscription(
            bindLifecycle(EventBus.toObservable(LogoutEvent::class.java)).subscribe({
                getDataHelper()?.clear()
                refreshAdapter()
                refreshData()
            }, ErrorAction())
        )

        /**
         * Only ChatStateRequest events whose isValid is true get through ValidBallFilter and reset
         * the list. Others are dropped.
         */
        bindSubscription(
                bindLifecycle(EventBus.toObservable(ChatStateRequest::class.java).filter(ValidBallFilter))
                        .subscribe({
                            getDataHelper()?.clear()
                            refreshAdapter()
                            refreshData()
                        }, ErrorAction())
        )
    }

    private object ValidBallFilter : Func1<ChatStateRequest, Boolean> {

        override fun call(stateRequest: ChatStateRequest): Boolean {
            return stateRequest.isValid
        }
    }

    override fun getDataHelperType(): Type {
        return DataListTypeToken().type
    }

    override fun getPagerHelperType(): Type {
        return PagerListTypeToken().type
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The screen name is set before update so that update reports this screen.
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("全部局列表")
        SA_APP_VIEW_SCREEN_HELPER.update()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setBackgroundResource(R.color.white)
        // With the toolbar hidden, the status bar is painted white to match the white background.
        toolbar?.visibility = View.GONE
        activity?.window?.statusBarColor = resources.getColor(R.color.white)
    }

    override fun createAdapter(): BaseListAdapter<MaskedBallGroup, HomeSignUpMaskedBallItemViewHolder> {
        return MaskedBallAdapter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * Only page 1 hits the network. Any other page, e.g. page 2, emits one null item instead of a
     * list, so no further pages are ever fetched.
     */
    override fun requestPage(offset: Int?, page: Int?, cursor: Int?, pageSize: Int?): Observable<List<MaskedBallGroup>> {
        return if (page == 1) {
            retrieveTopicListWithLocation().map(ListCopier)
        } else {
            Observable.just(null)
        }
    }

    /**
     * Each emitted list is copied into a new ArrayList, so what reaches the caller is a separate
     * mutable list. A null list stays null.
     */
    private object ListCopier : Func1<List<MaskedBallGroup>?, List<MaskedBallGroup>?> {

        override fun call(list: List<MaskedBallGroup>?): List<MaskedBallGroup>? {
            return list?.let { ArrayList(it) }
        }
    }
}
