/*
 * Sets up a meet detail page's bottom bar as a RecyclerView backed by BottomBarAdapter, and is
 * registered as a lifecycle observer of the hosting fragment. On ON_CREATE it keeps a weak
 * reference to the owner, if that is an FDFragment, and subscribes to MeetStateEvents on the bus.
 * bindRecycler must run before bindData and dispatchConfirm, which otherwise do nothing. Each
 * bindRecycler call builds a fresh adapter that shares the same callback, audio helper and draft
 * state.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.MentorConfirmViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.RefundConfirmViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.StudentPayImmediateViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.feature.maskedball.model.DraftMessage as DraftWrapper
import com.dorveria.handshake.modules.meet.helper.MeetDataHelper
import com.dorveria.handshake.modules.meet.helper.event.MeetStateEvent
import com.dorveria.handshake.modules.meet.view.adapter.BottomBarAdapter
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

class MeetDetailBottomBarHelper(
        key: String,
        private val type: Int,
        private val callback: BottomBarCallback,
        private val audioHelper: MeetAudioHelper
) : LifecycleObserver {

    /**
     * Weak, so the helper does not keep the fragment alive; it holds null when the owner is not an
     * FDFragment, and subscribeState then returns early.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null

    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    /**
     * Created once from key and handed to every adapter bindRecycler builds, so it survives
     * rebinding the recycler.
     */
    private val state = DraftWrapper(key)

    var recyclerView: RecyclerView? = null
        private set

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        fragmentRef = WeakReference(owner as? FDFragment)
        subscribeState()
    }

    private fun subscribeState() {
        val fragment = fragment ?: return
        // Only MeetStateEvents whose pageId equals the fragment's hashId get through. The consumer
        // does nothing with them, and the subscription is tied to the fragment's lifecycle.
        val subscription = fragment.bindLifecycle(EventBus.observe(MeetStateEvent::class.java))
                .filter(TypeMatchFilter(fragment))
                .subscribe(EmptyConsumer, ErrorAction())
        fragment.bindSubscription(subscription)
    }

    fun bindRecycler(view: View?) {
        recyclerView = view?.findViewById(R.id.rvBottomBar)
        recyclerView?.adapter = BottomBarAdapter(type, callback, audioHelper, state)
    }

    /**
     * Null data hides the bar; non-null data shows it and rebinds the adapter, provided that
     * adapter is a BottomBarAdapter.
     */
    fun bindData(data: MeetDataHelper?, saAppViewScreenHelper: ScreenViewHelper) {
        recyclerView?.let {
            if (data != null) {
                it.visibility = View.VISIBLE
                val adapter = it.adapter as? BottomBarAdapter
                adapter?.bind(data, saAppViewScreenHelper)
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Only the holder at adapter position 0 is rebound, and only if it is one of the three confirm
     * types. If that position is not laid out, the lookup gives null and nothing happens.
     */
    fun dispatchConfirm(data: MeetDataHelper?) {
        val meet = data?.meet ?: return
        val holder = recyclerView?.findViewHolderForAdapterPosition(0)
        when (holder) {
            is MentorConfirmViewHolder -> holder.bind(meet)
            is RefundConfirmViewHolder -> holder.bind(meet)
            is StudentPayImmediateViewHolder -> holder.bind(meet)
        }
    }

    /**
     * Only the reference is dropped; the adapter stays set on the old view.
     */
    fun clearRecycler() {
        this.recyclerView = null
    }

    private class TypeMatchFilter(private val fragment: FDFragment) : Func1<MeetStateEvent, Boolean> {
        override fun call(e: MeetStateEvent?): Boolean {
            // The event's pageId is the hashId of the page it is meant for; a null event never passes.
            return fragment.hashId == e?.pageId
        }
    }

    /**
     * Every event is ignored.
     */
    private object EmptyConsumer : Action1<MeetStateEvent> {
        override fun call(e: MeetStateEvent?) {
        }
    }

    /**
     * Passed unchanged to BottomBarAdapter; this helper calls none of these methods itself.
     */
    interface BottomBarCallback {
        fun onMentorConfirm()
        fun onRefundConfirm()
        fun onStudentPay()
        fun onVisibilityChanged(isVisible: Boolean)
        fun onCancel()
        fun onNotifyMentor()
    }
}
