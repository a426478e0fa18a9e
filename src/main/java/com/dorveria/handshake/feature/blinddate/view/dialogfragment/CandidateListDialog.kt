/*
 * Bottom-anchored dialog that lists what RoomApi.listAudienceMembers returns for a room id.
 * newInstance stores the page id and room id as arguments, and readArguments reads them and at
 * once starts the fetch. The result replaces items and puts a new SeatAvatarAdapter on
 * recyclerView, which onCreateContent looks up, so a result that arrives while recyclerView is
 * still null is not shown. Separately, any RxBus Count event whose value equals the page id
 * dismisses the dialog. Both subscriptions are bound until destroy.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.blinddate.view.adapter.SeatAvatarAdapter
import com.dorveria.handshake.flashdatev1.Flashdatev1NetManager
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.board.model.Count
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.Observable
import rx.schedulers.Schedulers

class CandidateListDialog : RxDialogFragment() {

    companion object {
        fun newInstance(pageId: Int, roomId: String?): CandidateListDialog {
            return CandidateListDialog().apply {
                arguments = Bundle().apply {
                    putInt("page_id", pageId)
                    putString("room_id", roomId)
                }
            }
        }
    }

    private var recyclerView: RecyclerView? = null
    private var items: List<PaidApplication> = mutableListOf()
    /**
     * Becomes null only when there are no arguments, because getInt yields 0 for a missing key;
     * null blocks both the adapter and the dismiss filter.
     */
    private var pageId: Int? = 0
    private var roomId: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_candidate_list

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
        logLifecycle(roomId)
    }

    /**
     * Fetches the list and stores it; each successful emission replaces items wholesale rather
     * than appending.
     */
    private fun logLifecycle(roomId: String?) {
        addSubscription(bindUntilDestroy(fetchItems(roomId))
                .subscribe({ newItems ->
                    items = newItems
                    // A new adapter is built for each result; with pageId null, for example with
                    // no arguments, no adapter is set and the list stays empty.
                    recyclerView?.adapter = pageId?.let { SeatAvatarAdapter(items, it) }
                }, HttpErrorToastHandler(this)))
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        recyclerView = findView(R.id.recycler_view)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, where the dialog window exists: full width, height wrapping the content,
        // pinned to the bottom of the screen.
        dialog?.window?.also { window ->
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.BOTTOM)
        }
    }

    private fun fetchItems(roomId: String?): Observable<List<PaidApplication>> {
        // The request is subscribed on the IO scheduler, so the network call stays off the calling
        // thread.
        return Flashdatev1NetManager.getInstance().createService(RoomApi::class.java)
                .listAudienceMembers(null, roomId)
                .subscribeOn(Schedulers.io())
    }
}
