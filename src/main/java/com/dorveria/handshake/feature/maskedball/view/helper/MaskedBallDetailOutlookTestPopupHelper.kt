/*
 * Shows a one-time tip popup over a member entry of the signed-up users row in the fragment's
 * list, when that entry passes OutlookTestChecker. The completely visible rows are checked
 * whenever the list stops scrolling, and whenever a CountHolder event whose count equals the
 * fragment's hashId arrives on RxBus. The first visible SignedUpUsersViewHolder ends the scan. The
 * popup then appears only if the fourth member entry is bound, qualifies, and the preference flag
 * is still false. The fragment is attached weakly on ON_CREATE, and addScrollListener must be
 * called once the list view exists.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ActionItem as MemberAppliedInfo
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.CountHolder
import com.dorveria.handshake.feature.maskedball.view.popwindow.OutlookTipPopup
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallMemberAppliedInfoInnerViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.OutlookTestChecker
import com.dorveria.handshake.feature.maskedball.view.viewholder.SignedUpUsersViewHolder
import java.lang.ref.WeakReference

class MaskedBallDetailOutlookTestPopupHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null

    /**
     * An in-memory guard: once set, every later scan in this helper returns at once without
     * reading preferences.
     */
    private var popupShown = false

    private fun getFragment(): FDFragment? = fragmentRef?.get()

    private fun findRecyclerView(): RecyclerView? = getFragment()?.findView(R.id.recycler_view)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // For an owner that is not an FDFragment, this stores a WeakReference to null, so every
        // fragment lookup yields null.
        fragmentRef = WeakReference<FDFragment>((owner as? FDFragment))
        observeAppliedEvents()
    }

    /**
     * Bound to the fragment's lifecycle, with events for other hashIds filtered out. The list view
     * is looked up again on every event.
     */
    private fun observeAppliedEvents() {
        getFragment()?.let {
            it.addSubscription(
                it.bindToLifecycle(RxBus.observe(CountHolder::class.java))
                .filter { event -> event.count == it.hashId }
                .subscribe({ checkVisibleItems(findRecyclerView()) }, IgnoreThrowableAction()))
        }
    }

    /**
     * Does nothing when the list is not found. Each call adds another listener, so checks run once
     * per registered listener.
     */
    fun addScrollListener() {
        val recyclerView = findRecyclerView() ?: return
        recyclerView.addOnScrollListener(ScrollListener(recyclerView, this))
    }

    private fun hasPopupBeenShown(): Boolean {
        return PrefsStore.getBoolean("has_outlook_test_popup_window_shown", false)
    }

    private fun markPopupShown() {
        PrefsStore.putBoolean("has_outlook_test_popup_window_shown", true)
    }

    private fun checkVisibleItems(recyclerView: RecyclerView?) {
        // The scan stops at the first SignedUpUsersViewHolder even when no popup is shown for it,
        // so later rows are not examined.
        if (popupShown) return
        (recyclerView?.layoutManager as? LinearLayoutManager)?.apply {
            val firstVisible = findFirstCompletelyVisibleItemPosition()
            val lastVisible = findLastCompletelyVisibleItemPosition()
            // Positions come only from completely visible rows, and the comparison skips the loop
            // when the range is inverted.
            if (firstVisible <= lastVisible) {
                for (position in firstVisible..lastVisible) {
                    val vh = recyclerView?.findViewHolderForAdapterPosition(position)
                    if (vh is SignedUpUsersViewHolder) {
                        recyclerView?.let { rv ->
                            showPopupForHolder(vh, rv)
                        }
                        return
                    }
                }
            }
        }
    }

    private fun showPopupForHolder(holder: SignedUpUsersViewHolder, recyclerView: RecyclerView) {
        val container = holder.itemView as? ViewGroup
        var memberList: RecyclerView? = null
        // Only direct children of the item view are searched, so the member list must sit at the
        // top level of that row's layout.
        for (index in 0 until (container?.childCount ?: 0)) {
            val child = container?.getChildAt(index)
            if (child is RecyclerView && child.id == R.id.recycler_view_members) {
                memberList = child
                break
            }
        }
        // Adapter position 3 is the fourth member entry. If it is not bound yet, or is another
        // holder type, the cast yields null and nothing is shown until a later check.
        val memberHolder = memberList?.findViewHolderForAdapterPosition(3)
                as? MaskedBallMemberAppliedInfoInnerViewHolder
        val item = memberHolder?.currentItem
        val context = recyclerView.context
        if (item != null && context != null && memberHolder != null) {
            showPopupIfNeeded(item, context, memberHolder.itemView)
        }
    }

    // The tip is shown at most once, tracked in preferences.
    private fun showPopupIfNeeded(item: MemberAppliedInfo, context: Context, view: View) {
        if (OutlookTestChecker.isOutlookTest(item) && !hasPopupBeenShown()) {
            // Both flags are set before the popup is shown, so a popup that does not appear is
            // never retried.
            popupShown = true
            markPopupShown()
            OutlookTipPopup.show(context, view)
        }
    }

    private class ScrollListener(
        private val recyclerView: RecyclerView,
        private val helper: MaskedBallDetailOutlookTestPopupHelper
    ) : RecyclerView.OnScrollListener() {

        /**
         * Checks only once scrolling settles to idle, not during the scroll, and always scans the
         * list given at construction.
         */
        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            super.onScrollStateChanged(rv, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                helper.checkVisibleItems(recyclerView)
            }
        }
    }
}
