/*
 * Binds the guest seats of a blind date room screen to the room data held by a BlindDateFragment2.
 * As a lifecycle observer, it keeps a weak reference to that fragment from ON_CREATE until
 * ON_DESTROY. initViews and refreshGuests read through this reference, so outside that span they
 * find no fragment and have nothing to bind. initViews builds one view holder per slot view it
 * finds and then calls refreshGuests. refreshGuests shows the guest layout only for a "started"
 * room and rebinds every holder; release drops the holders and the layout.
 */
package com.dorveria.handshake.feature.blinddate.view.viewhelper

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.view.viewholder.BlindDateGuestViewHolder
import java.lang.ref.WeakReference

class BlindDateGuestListViewHelper : LifecycleObserver {

    /**
     * A weak reference does not keep the fragment reachable, so getFragment can return null at any
     * call; the values read from it then fall back to null.
     */
    private var fragmentRef: WeakReference<BlindDateFragment2?>? = null

    private val guestViewIds =
        arrayOf(R.id.ic_guest_left_top, R.id.ic_guest_right_top, R.id.ic_guest_left_bottom, R.id.ic_guest_right_bottom)

    private var layout: ConstraintLayout? = null

    private var viewHolders: MutableList<BlindDateGuestViewHolder>? = null

    private fun bindGuest(viewHolder: BlindDateGuestViewHolder, position: Int) {
        val roomInfo = getFragment()?.roomInfo
        // getOrNull returns null past the end of guestList, and the holder draws a null member as
        // an empty seat.
        val memberInfo = roomInfo?.guestList?.getOrNull(position)
        val renderViews = BlindDateConferenceHelper.renderViews
        viewHolder.bind(memberInfo, position, renderViews, roomInfo?.isCupid, roomInfo?.isAudience, roomInfo?.room, getFragment()?.roomId)
    }

    private fun getFragment(): BlindDateFragment2? {
        return fragmentRef?.get()
    }

    fun initViews() {
        layout = getFragment()?.findView<View>(R.id.layout_guest) as ConstraintLayout?
        viewHolders = guestViewIds.mapNotNull {
            layout?.findViewById<View>(it)
                ?.let { view ->
                    BlindDateGuestViewHolder(view, getFragment()?.hashId ?: -1, getFragment()?.tracker)
                }
        }.toMutableList()
        refreshGuests()
    }

    fun refreshGuests() {
        layout?.visibility = if (getFragment()?.roomInfo?.room?.status == "started") View.VISIBLE
        else View.GONE
        viewHolders?.forEachIndexed { index, viewHolder ->
            bindGuest(viewHolder, index)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(source: LifecycleOwner) {
        fragmentRef = WeakReference((source as? BlindDateFragment2))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    fun release() {
        viewHolders?.clear()
        viewHolders = null
        layout = null
    }
}
