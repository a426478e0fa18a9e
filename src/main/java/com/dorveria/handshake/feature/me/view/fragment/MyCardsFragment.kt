/*
 * Shows the user's cards in a swipe-to-refresh list and reloads them from the shop API. Card data
 * lives in dataHelper, which is restored from JSON arguments or created empty, and is shared with
 * the list adapter. Because dataHelper is lateinit, onReadArguments must run before onInitViews,
 * onResume or adapter creation touch it. The retrieveSuccessful flag decides the path: when it is
 * not true, onResume schedules a delayed refresh; when it is true, onInitViews only redraws the
 * list. A successful load stores the cards in dataHelper and tells the adapter to redraw, and bus
 * events trigger further reloads.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.me.view.helper.BuyCardsHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.me.adapter.PropListAdapter
import com.dorveria.handshake.api.response.parlor.RetrieveCardsResponse as MyCardsDataHelper
import com.dorveria.handshake.profile.event.BackPressedEvent
import com.dorveria.handshake.profile.event.BuyTimeCardSuccessEvent
import com.dorveria.handshake.groupchat.model.RoomEntry
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ShopApi
import com.dorveria.handshake.model4.ShopItem
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MyCardsFragment : FDSwipeRefreshListFragment<PropListAdapter>(), BackPressHandler {

    private lateinit var dataHelper: MyCardsDataHelper

    private fun onPostSetup() {
        // Waits 300 ms before refreshing; the timer is bound to the lifecycle, and timer errors
        // are ignored.
        addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe(
            { refreshData() },
            IgnoreThrowableAction()
        )
        )
    }

    override fun onBackPressed(): Boolean {
        // Pops exactly one back-stack entry and returns true, so the press is consumed here and
        // goes no further.
        popBackStackCount(1)
        return true

    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("道具")
        setToolbarBackground(R.color.white)
        setDividerVisibility(View.GONE)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                // Adds 40 dp of extra bottom space below the last row, so the final card is not
                // flush with the bottom edge.
                val position = parent.getChildAdapterPosition(view)

                // 最后一项底部额外留白
                if (position == recyclerAdapter.itemCount - 1) {
                    outRect.bottom += DisplayUtils.dpToPx(40f)
                }
            }
        })

        // The comparison with true treats null as not loaded. Data already loaded, for example
        // restored from arguments, is redrawn after 300 ms instead of being fetched again.
        if (dataHelper.retrieveSuccessful == true) {
            recyclerView?.postDelayed({
                finishRefresh()
            }, 300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_cards
    }

    override fun onResume() {
        super.onResume()
        // Schedules a fetch on each resume until one load has succeeded; after that, a resume
        // leaves the list alone.
        if (dataHelper.retrieveSuccessful != true) {
            onPostSetup()
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // A BackPressedEvent runs refreshData, while a bought time card or a RoomEntry event runs
        // onRefresh, which fetches the cards from the network again.
        addSubscription(
            bindToLifecycle(RxBus.observe(BackPressedEvent::class.java))
                .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(BuyTimeCardSuccessEvent::class.java))
                .subscribe({ onRefresh() }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(RoomEntry::class.java))
                .subscribe({ onRefresh() }, IgnoreThrowableAction())
        )

    }

    /**
     * Fetches the cards on the IO scheduler and stops the loading indicator on success or error.
     * Only a successful fetch sets the flag and replaces the cards; an HTTP error is shown as a
     * toast, and the old data is kept.
     */
    override fun onRefresh() {
        addSubscription(
            bindToLifecycle(setupPlaceholderClicks())
                .doOnTerminate { stopLoading() }
                .subscribe(
                    {
                        dataHelper.retrieveSuccessful = true
                        dataHelper.cards = it
                        finishRefresh()
                    },
                    HttpErrorToastHandler(context)
                )
        )
    }

    override fun onReadArguments(bundle: Bundle?) {
        setRefreshMode("refresh")
        if (bundle != null) {
            // The flag and the cards restored from the "data-helper" JSON let an earlier load be
            // shown without fetching.
            val dataHelperAsString = bundle.getString("data-helper")
            if (dataHelperAsString != null) {
                dataHelper = Gson().fromJson(
                    dataHelperAsString,
                    MyCardsDataHelper::class.java
                )
            }
        }
        // Covers a null bundle, a missing key and a failed parse, so dataHelper is always
        // initialized before any later use.
        if (!this::dataHelper.isInitialized) {
            dataHelper = MyCardsDataHelper()
        }
        lifecycle.addObserver(BuyCardsHelper())
        onLoadingChanged()
    }

    override fun setupCloseButton(): PropListAdapter {
        // The adapter gets the same dataHelper instance, so the cards that onRefresh stores there
        // are what finishRefresh makes it draw.
        return PropListAdapter(dataHelper, hashId)
    }

    private fun setupPlaceholderClicks(): Observable<List<ShopItem>> {
        // All three query arguments are null; the result is a list of ShopItem and is subscribed
        // on the IO scheduler.
        return RetrofitClient.getInstance().create(
            ShopApi::class.java
        ).getShopCards(null, null, null).subscribeOn(Schedulers.io())
    }

    private fun onLoadingChanged() {
        tracker.pageName = "道具"
        tracker.track()
    }

    private fun finishRefresh()  {
        // Skips the redraw when the view has not been created or has been destroyed.
        if (recyclerView != null) {
            recyclerAdapter?.refresh()
        }
    }

    companion object {

        fun newInstance(): MyCardsFragment {
            return MyCardsFragment()
        }
    }
}
