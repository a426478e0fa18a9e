/*
 * Shows a paged list of collection items loaded from the audience room API and keeps it in step
 * with collection events from the app-wide event bus. Each subscription is tied to the fragment
 * lifecycle, and its errors are swallowed by the ignore action. An added event carrying this
 * fragment's hashId sends its URL to the server and refreshes the list on a true result, while
 * deleted and removed events refresh without any filter. A loading flag allows only one update
 * call at a time.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.maskedball.model.event.CollectionAddedEvent
import com.dorveria.handshake.feature.maskedball.model.event.CollectionDeletedEvent
import com.dorveria.handshake.feature.maskedball.model.event.CollectionRemovedEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MyCollectionAdapter as MyCollectionListAdapter
import com.dorveria.handshake.feature.maskedball.view.viewholder.MyCollectionViewHolder
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.network.api.AudienceRoomApi
import com.dorveria.handshake.model4.TopicCard as CollectionItem
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class MyCollectionListFragment : SingleDataListFragment<CollectionItem, MyCollectionViewHolder>() {

    // region - Properties
    private var loading = false
    // endregion

    override fun subscribeEvents() {
        super.subscribeEvents()

        // Only events whose eventFilter equals this fragment's hashId are acted on; events tagged
        // with any other hashId are dropped.
        addSubscription(bindLifecycle(EventBus.observe(CollectionAddedEvent::class.java)).filter { event ->
            event.eventFilter == hashId
        }.subscribe({ event ->
            fetchCollections(event.url)
        }, ErrorAction()))

        addSubscription(bindLifecycle(EventBus.observe(CollectionDeletedEvent::class.java)).subscribe({
            refreshData()
        }, ErrorAction()))

        addSubscription(bindLifecycle(EventBus.observe(CollectionRemovedEvent::class.java)).subscribe({
            refreshData()
        }, ErrorAction()))
    }

    override fun getLayoutId() = R.layout.fragment_my_collection_list

    override fun getRecyclerViewId() = R.id.recycler_view

    // region - Override SingleDataListFragment
    override fun getDataHelperType(): Type {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so the base
        // class gets the full DataHelper<CollectionItem> type rather than an erased one.
        return object : TypeToken<DataHelper<CollectionItem>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<CollectionItem>>() {}.type
    }

    override fun requestPage(page: Int?, perPage: Int?, orderKey: Int?, orderType: Int?): Observable<List<CollectionItem>> {
        // Only the page and page size are sent; the order key and order type play no part in this
        // request.
        return ApiManager.getInstance().create(AudienceRoomApi::class.java).getCollections(null, page, perPage)
            .subscribeOn(Schedulers.io())
    }

    override fun createAdapter(): BaseListAdapter<CollectionItem, MyCollectionViewHolder> =
        MyCollectionListAdapter(getDataHelper(), hashId, SA_APP_VIEW_SCREEN_HELPER)
    // endregion

    // region - Private
    private fun fetchCollections(url: String?) {
        // A second added event that arrives while an update is in flight is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        addSubscription(
            bindLifecycle(ApiManager.getInstance().create(AudienceRoomApi::class.java).updateCollection(null, url)
                .subscribeOn(Schedulers.io()))
            .doOnUnsubscribe { loading = false }.subscribe({ response ->
                if (response?.result == true) {
                    refreshData()
                }
            }, ErrorHandler(this))
        )
    }
    // endregion

    companion object Factory {
        fun create(): MyCollectionListFragment {
            return MyCollectionListFragment()
        }
    }
}
