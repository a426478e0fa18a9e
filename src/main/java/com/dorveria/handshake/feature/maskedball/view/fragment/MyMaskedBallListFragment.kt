/*
 * Shows a paged list of the user's masked-ball applications, narrowed by an optional filter key
 * from the arguments, and the same key picks the title text. The fragment reacts to bus events
 * tied to its lifecycle. Chat state changes reload the data, and added and updated events only
 * redraw the adapter. A chosen application opens its chat, and a removed event deletes that chat
 * on the server before dropping it from the local list. The chosen and removed events are handled
 * only when their eventFilter matches this fragment's hashId. A page-name view is tracked once
 * when the data is initialised.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallChatHelper
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationChosenEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef as MaskedBallAddedEvent
import com.dorveria.handshake.feature.maskedball.model.event.MaskedBallRemovedEvent
import com.dorveria.handshake.feature.maskedball.model.event.MaskedBallUpdatedEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.FilterTitleHelper
import com.dorveria.handshake.feature.maskedball.view.adapter.MyMaskedBallListAdapter
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterMyMaskedBallItemViewHolder as MyMaskedBallItemViewHolder
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.network.model.MaskedBallRequest
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class MyMaskedBallListFragment : SingleDataListFragment<ApplicationLite, MyMaskedBallItemViewHolder>() {

    // region - Override SingleDataListFragment

    override fun subscribeEvents() {
        super.subscribeEvents()

        // This handler uses refreshData, while the added and updated events below use
        // refreshAdapter through the companion.
        addSubscription(bindLifecycle(EventBus.observe(ChatStateRequest::class.java)).subscribe({ event ->
            refreshData()
        }, ErrorAction()))
        addSubscription(bindLifecycle(EventBus.observe(ApplicationChosenEvent::class.java)).filter { event ->
            hashId == event.eventFilter
        }.subscribe({ event ->
            MaskedBallChatHelper.openChat(this, event.applicationId, event.chatId, "mychat_more")
        }, ErrorAction()))
        addSubscription(bindLifecycle(EventBus.observe(MaskedBallAddedEvent::class.java)).subscribe({
            refreshList(this)
        }, ErrorAction()))
        addSubscription(bindLifecycle(EventBus.observe(MaskedBallUpdatedEvent::class.java)).subscribe({
            refreshList(this)
        }, ErrorAction()))
        addSubscription(bindLifecycle(EventBus.observe(MaskedBallRemovedEvent::class.java)).filter { event ->
            hashId == event.eventFilter
        }.subscribe({ event ->
            submitFilterUpdate(event.emChatId)
        }, ErrorAction()))
    }

    override fun getDataHelperType(): Type {
        return object : TypeToken<DataHelper<ApplicationLite>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<ApplicationLite>>() {}.type
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val title = findView(R.id.text_title) as TextView?
        title?.let {
            it.text = FilterTitleHelper.getTitle(arguments?.getString("filter_key"))
        }
    }

    override fun requestPage(page: Int?, perPage: Int?, orderKey: Int?, orderType: Int?):
            Observable<List<ApplicationLite>> {
        // The filter key is null when create was given none, because no arguments are set in that
        // case. The order values are forwarded, but page and perPage are not part of this request.
        return ApiManager.getInstance().create(MaskedBallApi::class.java).getApplications(null,
                arguments?.getString("filter_key"), orderKey, orderType).subscribeOn(Schedulers.io())
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        ScreenViewHelper().apply {
            setPageName("我的局")
            trackViewScreen()
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_masked_ball_list

    override fun getRecyclerViewId() = R.id.recycler_view

    override fun createAdapter(): BaseListAdapter<ApplicationLite, MyMaskedBallItemViewHolder> =
        MyMaskedBallListAdapter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER, hashId)

    // endregion

    // region - Private

    private fun submitFilterUpdate(emChatId: String?) {
        // The delete request takes a list, so the single id is wrapped in a one-element list; a
        // null id is added as it is.
        val emChatIds: ArrayList<String?> = ArrayList()
        emChatIds.add(emChatId)
        val request = MaskedBallRequest()
        request.setEmChatIds(emChatIds)
        addSubscription(bindLifecycle(ApiManager.getInstance().create(MaskedBallApi::class.java)
                .deleteApplications(null, request).subscribeOn(Schedulers.io())).subscribe({ response ->
                    if (response?.result == true) {
                        removeItemByEmChatId(this, emChatId)
                        refreshList(this)
                    }
                }, ErrorHandler(this)))
    }

    private fun removeItem(emChatId: String?) {
        // Removes at most one item: the first whose chatId equals emChatId, where two nulls also
        // count as equal. Returning right after removeAt stops the loop before it steps over the
        // shortened list.
        getDataHelper()?.getList()?.let { list ->
            list.forEachIndexed { index, contact ->
                if (contact?.chatId == emChatId) {
                    getDataHelper()?.getList()?.removeAt(index)
                    return
                }
            }
        }
    }

    // endregion

    companion object Factory {
        fun create(filterKey: String?): MyMaskedBallListFragment {
            val fragment = MyMaskedBallListFragment()
            // With a null filterKey the fragment gets no arguments bundle at all, so every later
            // arguments lookup yields null.
            filterKey?.let {
                val args = Bundle()
                args.putString("filter_key", it)
                fragment.arguments = args
            }
            return fragment
        }

        /**
         * These companion helpers only forward to the instance, which lets the subscription
         * lambdas reach refreshAdapter and the private removeItem.
         */
        internal fun refreshList(fragment: MyMaskedBallListFragment) {
            fragment.refreshAdapter()
        }

        internal fun removeItemByEmChatId(fragment: MyMaskedBallListFragment, emChatId: String?) {
            fragment.removeItem(emChatId)
        }
    }

}
