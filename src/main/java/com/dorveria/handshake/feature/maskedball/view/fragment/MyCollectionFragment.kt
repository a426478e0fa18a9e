/*
 * Shows the user's collected topic cards as a paged list. PagedListFragment fetches the pages
 * through fetchPage, and MyCollectionAdapter renders them. Three RxBus streams drive changes. A
 * NamedId carrying this fragment's pageId deletes the collection named in it, and collection
 * update or refresh events reload the list. loading6 lets only one delete request run at a time,
 * and a successful delete reloads the list.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.feature.maskedball.model.event.CollectionRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.CollectionUpdatedEvent
import com.dorveria.handshake.feature.maskedball.model.event.NamedId
import com.dorveria.handshake.feature.maskedball.view.adapter.MyCollectionAdapter
import com.dorveria.handshake.feature.maskedball.view.viewholder.MyCollectionViewHolder
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.TopicCard
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class MyCollectionFragment : PagedListFragment<TopicCard, MyCollectionViewHolder>() {

    /**
     * True while a delete request is running; it blocks further deletes until doAfterTerminate
     * clears it.
     */
    private var loading6 = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_collection
    }

    override fun getEmptyViewId(): Int {
        return R.id.empty_view
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        setTitle("我收藏的聚会")
    }

    override fun createAdapter(): BaseDataAdapter<TopicCard, MyCollectionViewHolder> {
        return MyCollectionAdapter(getDataHelper(), pageId, tracker)
    }

    /**
     * An anonymous TypeToken subclass keeps the generic argument at runtime, which a plain class
     * literal would erase; the same applies to getDataType.
     */
    override fun getPagerType(): Type {
        return object : TypeToken<PagedState<TopicCard>>() {}.type
    }

    override fun getDataType(): Type {
        return object : TypeToken<ListModel<TopicCard>>() {}.type
    }

    override fun fetchPage(
        page: Int?,
        perPage: Int?,
        topicGroupId: Int?,
        leaderId: Int?
    ): Observable<List<TopicCard>> {
        // The request carries only page and perPage, with null as its first argument, and runs on
        // the IO scheduler.
        return RetrofitClient.getInstance().create(TopicApi2::class.java).getUserCollections(
            null,
            page,
            perPage
        ).subscribeOn(Schedulers.io())
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(
            bindToLifecycle(RxBus.observe(NamedId::class.java))
                .filter(Func1 {
                    // Only events whose id equals this fragment's pageId act here; it is the same
                    // id handed to the adapter in createAdapter.
                    return@Func1 it.id == pageId
                })
                .subscribe(Action1 {
                    deleteCollection(it.name)
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(CollectionUpdatedEvent::class.java))
                .subscribe(Action1 {
                    refreshData()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(CollectionRefreshEvent::class.java))
                .subscribe(Action1 {
                    refreshData()
                }, IgnoreThrowableAction())
        )
    }

    private fun setLoading(loading: Boolean?) {
        // A null argument returns early and leaves the flag unchanged.
        loading6 = loading ?: return
    }

    private fun deleteCollection(name: String?) {
        // A second delete that arrives while one is running is dropped, not queued, so for example
        // a double tap sends one request.
        if (loading6) {
            return
        }
        loading6 = true
        val observable = RetrofitClient.getInstance().create(TopicApi2::class.java)
            .deleteUserCollection(null, name)
            .subscribeOn(Schedulers.io())
        addSubscription(
            bindToLifecycle(
                observable
            )
                .doAfterTerminate(Action0 {
                    setLoading(false)
                })
                .subscribe(Action1 {
                    // The list reloads only when the response is non-null and ok is true;
                    // otherwise it stays as it was.
                    if (it?.ok == true) {
                        refreshData()
                    }
                }, HttpErrorToastHandler(this))
        )
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // The page name is set before track() so that the tracked event carries it.
        tracker.pageName = "我收藏的聚会列表"
        tracker.track()
    }

    companion object {

        fun newInstance(): MyCollectionFragment {
            return MyCollectionFragment()
        }

    }
}
