/*
 * Shows a paged list of greets fetched with the fixed "me" filter, and runs greet or recall
 * requests that arrive on the RxBus for this page. A ParlorActionRequest whose pageId equals this
 * fragment's hashId starts one network call, and mIsRequesting blocks further requests until that
 * call terminates. On success the matching row in the data helper's list has only its status
 * changed, and just the on-screen view holder at that position is re-bound. ParlorPlaceholder and
 * TopicEvent bus events reload the whole list. PagedListFragment drives paging through fetchPage
 * and learns the generic types from the two type tokens.
 */
package com.dorveria.handshake.feature.parlor.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.feature.maskedball.model.event.TopicEvent
import com.dorveria.handshake.feature.parlor.view.viewholder.MyPassedHandParlorOwnerItemViewHolder
import com.dorveria.handshake.greeting.api.GreetApi as GreetHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.parlor.request.ParlorActionRequest
import com.dorveria.handshake.parlor.request.ParlorPlaceholder
import com.dorveria.handshake.parlor.adapter.MyPassedHandParlorOwnerAdapter
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.GreetApi
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class MyPassedHandParlorOwnerFragment : PagedListFragment<GreetItem, MyPassedHandParlorOwnerItemViewHolder>() {

    // True while a greet request is running; bus events are ignored meanwhile.
    private var mIsRequesting = false

    /**
     * Subclassing Gson's TypeToken keeps the generic argument ListModel<GreetItem>, which would
     * otherwise be erased at runtime; getDataType returns its type.
     */
    class DataListTypeToken internal constructor() : TypeToken<ListModel<GreetItem>>()

    /**
     * Same technique for PagedState<GreetItem>, returned by getPagerType.
     */
    class PagerTypeToken internal constructor() : TypeToken<PagedState<GreetItem>>()

    companion object {

        fun newInstance(): MyPassedHandParlorOwnerFragment {
            return MyPassedHandParlorOwnerFragment()
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The filter drops every request while another is in flight, and any request whose pageId
        // differs from hashId, so other pages on the shared bus are unaffected. A null payload
        // becomes an empty string and a null flag becomes false. Any actionType other than the two
        // listed is ignored, and stream errors are swallowed by IgnoreThrowableAction.
        addSubscription(bindToLifecycle(RxBus.observe(ParlorActionRequest::class.java))
                .filter({ request ->
                    !mIsRequesting && hashId == request.pageId
                })
                .subscribe({ request ->
                    when (request.actionType) {
                        "show_hand" -> requestHand(request.payload ?: "",
                                request.flag ?: false, request.userId)
                        "recall" -> requestRecall(request.userId)
                    }
                }, IgnoreThrowableAction()))
        // This and the TopicEvent subscription below reload the list on any event of their type;
        // the event's content is never read.
        addSubscription(bindToLifecycle(RxBus.observe(ParlorPlaceholder::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(TopicEvent::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction()))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("我递爪的客厅主人")
        setBackgroundResource(R.color.grey_f5f5f5)
        setDividerVisibility(View.GONE)
        // The offset is added only at adapter position 0 and only when the adapter holds at least
        // two items. For example, with one item 0 < 0 fails and no offset is added.
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val holder = parent.getChildViewHolder(view)
                if (holder is MyPassedHandParlorOwnerItemViewHolder) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position < adapter.itemCount - 1 && position == 0) {
                        outRect.top = outRect.top +
                                resources.getDimensionPixelOffset(R.dimen.divider_height_d0_5)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_passed_hand_parlor_owner
    }

    override fun getEmptyViewId(): Int {
        return R.id.libComLoadingEmpty_viewStub
    }

    override fun createAdapter(): MyPassedHandParlorOwnerAdapter {
        // The adapter receives the data helper whose dataList replaceItem and markItemRecalled
        // later edit in place.
        return MyPassedHandParlorOwnerAdapter(hashId, getDataHelper(), tracker)
    }

    override fun getPagerType(): Type {
        return PagerTypeToken().type
    }

    override fun getDataType(): Type {
        return DataListTypeToken().type
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        tracker.pageName = "我递爪的客厅主人"
        tracker.track()
    }

    /**
     * startId and state are ignored; only page and limit reach the request.
     */
    override fun fetchPage(page: Int?, limit: Int?, startId: Int?, state: Int?): Observable<List<GreetItem>> {
        return fetchPassedHands(page, limit)
    }

    /**
     * The first argument is null and the last two are fixed to "me" and true; subscribeOn(io)
     * keeps the network call off the main thread.
     */
    private fun fetchPassedHands(page: Int?, limit: Int?): Observable<List<GreetItem>> {
        return RetrofitClient
                .getInstance()
                .create(GreetApi::class.java)
                .getGreets(null,
                        page,
                        limit,
                        "me",
                        true)
                .subscribeOn(Schedulers.io())
    }

    private fun requestRecall(userId: String?) {
        // The flag is set before subscribing so bus events arriving meanwhile are filtered out;
        // doOnTerminate clears it after either success or error.
        mIsRequesting = true
        addSubscription(bindToLifecycle(GreetHelper.postAction("recall", userId))
                .doOnTerminate {
                    mIsRequesting = false
                }
                .subscribe({ okFlag ->
                    recallGreet(userId)
                }, object : HttpErrorToastHandler(this@MyPassedHandParlorOwnerFragment, true, true) {
                    override fun onHttpError(code: Int, error: ApiError?) {
                        // The "not_found_this_greet" code shows the server's message and reloads
                        // the list instead of the default toast; every other error goes to the
                        // base handler.
                        if (error != null && "not_found_this_greet" == error.code) {
                            showError(error.message)
                            refreshData()
                        } else {
                            super.onHttpError(code, error)
                        }
                    }
                }))
    }

    /**
     * The bus handler passes payload, flag and the request's userId in that order, and the third
     * argument is what replaceItem compares with each row's user id.
     */
    private fun requestHand(userId: String, isExposed: Boolean, reason: String?) {
        mIsRequesting = true
        addSubscription(bindToLifecycle(GreetHelper.postGreet(userId, isExposed, reason))
                .doOnTerminate {
                    mIsRequesting = false
                }
                .subscribe({ greetItem ->
                    onGreetPassed(greetItem, reason)
                }, HttpErrorToastHandler(this)))
    }

    private fun onGreetPassed(greetItem: GreetItem, reason: String?) {
        replaceItem(greetItem, reason)
    }

    /**
     * Linear scan: only the first row whose userProfile.userId equals reason is changed, because
     * the return exits the whole function. Only status is copied from the server's item. With no
     * match or a null list, nothing happens.
     */
    private fun replaceItem(greetItem: GreetItem, reason: String?) {
        getDataHelper()?.dataList?.forEachIndexed { index, item ->
            if (item?.userProfile?.userId == reason) {
                item.status = greetItem.status
                updateVisibleItem(item, index)
                return
            }
        }
    }

    private fun recallGreet(userId: String?) {
        markItemRecalled(userId)
    }

    /**
     * Same single-match scan as replaceItem, but the status is set to the literal "recall" instead
     * of one taken from a server response.
     */
    private fun markItemRecalled(userId: String?) {
        getDataHelper()?.dataList?.forEachIndexed { index, item ->
            if (item?.userProfile?.userId == userId) {
                item.status = "recall"
                updateVisibleItem(item, index)
                return
            }
        }
    }

    /**
     * Re-binds only if the row is currently visible under a LinearLayoutManager. For example, with
     * rows 3..7 visible and itemPosition 5, the holder at 5 is updated with false as the last
     * argument, which is true only for the last visible row. With no rows both ends are -1, no
     * holder is found and the loop ends.
     */
    private fun updateVisibleItem(item: GreetItem, itemPosition: Int) {
        val recyclerView = recyclerView
        val adapter = adapter
        if (recyclerView != null && adapter != null) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val startPosition = layoutManager.findFirstVisibleItemPosition()
                val endPosition = layoutManager.findLastVisibleItemPosition()
                for (i in startPosition..endPosition) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    if (viewHolder is MyPassedHandParlorOwnerItemViewHolder && i == itemPosition) {
                        viewHolder.updateView(hashId, item, i == endPosition)
                        break
                    }
                }
            }
        }
    }
}
