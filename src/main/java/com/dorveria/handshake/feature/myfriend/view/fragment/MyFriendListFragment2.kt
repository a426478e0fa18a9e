/*
 * Shows the greet list of type "others" and reacts to two RxBus events, both bound to the
 * lifecycle and registered through addSubscription. A StatusRequest posts a "followed_list" greet
 * for its userId. On success it broadcasts ClearRequest and marks that user's row as agreed,
 * refreshing only the visible holder. A TabRangeValue event aimed at this fragment's parent
 * fetches the greet status and then sends a tracker event.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.maskedball.model.event.EmptyMarkerC
import com.dorveria.handshake.feature.myfriend.view.viewholder.MineOrOthersGreetItemViewHolder
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.friend.model.request.ClearRequest
import com.dorveria.handshake.friend.model.request.StatusRequest
import com.dorveria.handshake.resource.holder.TabRangeValue

class MyFriendListFragment2 : BaseGreetListFragment() {

    companion object {
        fun newInstance(trackerPageId: String?): MyFriendListFragment2 {
            val fragment = MyFriendListFragment2()
            // Only trackerPageId is supplied; every other bundle slot is null.
            fragment.arguments = SensorsBundles.buildFrom(trackerPageId, null, null, null, null, null)
            return fragment
        }
    }


    private fun getGreetTypeId(){
        // The page name and type are set before track(), so the event carries them.
        tracker.pageName = "爪友列表"
        tracker.pageType = "向我递爪的"
        tracker.track()
    }

    private fun getGreetTitle(){
        GreetApi.fetchGreetStatus()
            .subscribe({
                // EmptyMarkerC is posted only on an ok response; failures are swallowed by
                // IgnoreThrowableAction.
                if (it.ok) {
                    RxBus.post(EmptyMarkerC())
                }
            }, IgnoreThrowableAction())
    }


    override fun getGreetType(): String {
        return "others"
    }

    override fun getEmptyText(): String {
        // The fragment must be attached here, since context!! throws otherwise.
        return ResourceUtils.getString(context!!, R.string.no_greet_items_others)
    }


    override fun onInitSubscriptions() {
        addSubscription(
            bindToLifecycle(RxBus.observe(StatusRequest::class.java))
                .subscribe({
                    loadFriendList(it.userId)
                }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(TabRangeValue::class.java))
                .filter {
                    // The event passes only when minValue equals the parent's hashId and maxValue
                    // is 2. For parent hashId 7, an event (7, 2) passes, while (7, 1) does not,
                    // nor does any event when the parent isn't a BaseFragment.
                    val parentFragment = parentFragment
                    (parentFragment is BaseFragment && parentFragment.hashId == it.minValue && 2 == it.maxValue)
                }
                .subscribe({
                    getGreetTitle()
                    getGreetTypeId()
                }, IgnoreThrowableAction())
        )


    }

    private fun markItemAgreed(userId: String) {
        // The return inside this inline lambda leaves the whole method, so only the first row with
        // a matching userId is changed.
        getDataHelper()?.dataList?.forEachIndexed { index, item ->
            if (item?.userProfile?.userId == userId) {
                item.status = "agree"
                updateItemView(item, index)
                return
            }
        }
    }

    private fun updateItemView(item: GreetItem, index: Int) {
        val recyclerView = recyclerView
        if (recyclerView == null || adapter == null) {
            return
        }
        // Other layout managers get no view refresh, although the item's status has already
        // changed in the data list.
        if (recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition =
                linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
            // Only on-screen positions are scanned; a row scrolled off screen shows the new status
            // when it is next bound.
            for (position in firstVisibleItemPosition..lastVisibleItemPosition) {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder is MineOrOthersGreetItemViewHolder &&
                    position == index
                ) {
                    holder.updateView(
                        "others", item, position == lastVisibleItemPosition
                    )
                    break
                }
            }
        }

    }

    private fun loadFriendList(userId: String) {
        addSubscription(
            bindToLifecycle(
                GreetApi.postGreet("followed_list", false, userId)
            ).subscribe({
                // ClearRequest is posted before the row is marked; request errors are shown by
                // HttpErrorToastHandler instead.
                RxBus.post(ClearRequest())
                markItemAgreed(userId)
            }, HttpErrorToastHandler(this))
        )

    }


}
