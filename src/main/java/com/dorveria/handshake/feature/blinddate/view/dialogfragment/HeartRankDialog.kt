/*
 * Bottom-anchored dialog that pages through RoomApi.listTotalGiftRank results for a room, 20 at a
 * time, under a title that bolds the guest nickname. readArguments loads the first page; after
 * that, each time scrolling stops at the bottom, logLifecycle requests the next chunk, guarded by
 * the loading flag. Results are appended to the items list that GiftGuideAdapter also holds, so a
 * notifyDataSetChanged call is enough to show them. A RxBus Count event whose value equals the
 * page id dismisses the dialog; all subscriptions end on destroy.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.blinddate.view.adapter.GiftGuideAdapter
import com.dorveria.handshake.flashdatev1.Flashdatev1NetManager
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model3.UserSummary
import com.dorveria.handshake.board.model.Count
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.Observable
import rx.schedulers.Schedulers

class HeartRankDialog : RxDialogFragment() {

    companion object {
        fun newInstance(pageId: Int,
                        roomId: String?,
                        guestNickname: String?): HeartRankDialog {
            return HeartRankDialog().apply {
                arguments = Bundle().apply {
                    putInt("page_id", pageId)
                    putString("room_id", roomId)
                    putString("guest_nickname", guestNickname)
                }
            }
        }
    }

    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int = R.layout.dialog_heart_rank_list

    private var roomId: String? = null
    private var guestNickname: String? = null
    /**
     * The same list instance is handed to GiftGuideAdapter, so it must be changed in place;
     * assigning a new list would leave the adapter showing stale data.
     */
    private val items = mutableListOf<UserSummary>()
    private var pageId: Int? = 0
    private var titleView: TextView? = null
    /**
     * Only logLifecycle sets and checks this, so at most one scroll-triggered request runs at a
     * time.
     */
    private var loading: Boolean = false

    override fun onContentReady() {
        super.onContentReady()
        // Close the dialog once an event for this page arrives
        addSubscription(bindUntilDestroy(RxBus.observe(Count::class.java))
                .filter { pageId != null && pageId == it.value }
                .subscribe({ dialog?.dismiss() }, IgnoreThrowableAction()))
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        pageId = arguments?.getInt("page_id")
        roomId = arguments?.getString("room_id")
        guestNickname = arguments?.getString("guest_nickname")
        loadFirstPage(roomId)
    }

    /**
     * Loads the next chunk by passing items.size as the page argument: after a first load of 20
     * rows the call sends 20 and 20, and after 35 rows it sends 35 and 20.
     */
    private fun logLifecycle(roomId: String?) {
        if (loading) {
            return
        }
        loading = true
        // doOnTerminate clears the flag after both success and error, so a failed request can be
        // retried by scrolling again.
        addSubscription(bindUntilDestroy(getTotalGiftRankPage(roomId, items.size, 20))
                .doOnTerminate { loading = false }
                .subscribe({
                    when {
                        // A null or empty response leaves items untouched and only shows a toast,
                        // so each further scroll to the bottom asks again.
                        it.isNullOrEmpty() -> showToast("没有更多了")
                        else -> {
                            items.addAll(it)
                            notifyDataChanged()
                        }
                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun loadFirstPage(roomId: String?) {
        addSubscription(bindUntilDestroy(getTotalGiftRankPage(roomId, 0, 20))
                .subscribe({
                    // Unlike the later pages, an empty or null first page adds nothing and shows
                    // no toast.
                    if (it != null) {
                        items.addAll(it)
                        notifyDataChanged()
                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun notifyDataChanged() {
        // TODO: 更精准的数据变化部分刷新
        if (recyclerView?.adapter != null) {
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        recyclerView = findView(R.id.recycler_view_heart_rank)
        titleView = findView(R.id.title_view)
        titleView?.also {
            // The nickname is followed by two spaces and the suffix; the bold span covers only the
            // nickname, so for "Ann" characters 0 to 3 are bold. A null nickname renders as "null"
            // with a zero-length span, so nothing is bold.
            val title = SpannableString("$guestNickname  的心动榜")
            title.setSpan(StyleSpan(Typeface.BOLD), 0, guestNickname?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = title
        }
        recyclerView?.also { rv ->
            rv.setHasFixedSize(true)
            rv.adapter = GiftGuideAdapter(items)
            // Triggers only when scrolling has settled and the list cannot scroll further down,
            // that is, at the last row.
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when {
                        newState == RecyclerView.SCROLL_STATE_IDLE
                                && !recyclerView.canScrollVertically(1) -> logLifecycle(roomId)
                    }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Full width, content height and bottom gravity are set in onStart, once the dialog window
        // exists.
        dialog?.window?.also { window ->
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Builds the rank request for one chunk and subscribes it on the IO scheduler; page and size
     * are passed through unchanged.
     */
    private fun getTotalGiftRankPage(
            roomId: String?, page: Int, size: Int): Observable<List<UserSummary>> {
        return Flashdatev1NetManager.getInstance().createService(RoomApi::class.java)
                .listTotalGiftRank(null,
                        roomId,
                        page,
                        size)
                .subscribeOn(Schedulers.io())
    }
}
