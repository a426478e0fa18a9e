/*
 * Shows a home-screen entrance card with two buttons and a strip of user avatars that keeps
 * rotating. bind puts a new AvatarAdapter on the list, restarts a timer that calls removeAvatar
 * and then addAvatar with the next avatar on the main thread, and switches between the group and
 * no-group layouts. Each button records an analytics click, then posts an EnterChatEvent on the
 * bus only when the login check for its key passes.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.busapi.model.HomeFlashBusEntrance
import com.dorveria.handshake.busapi.model.UserAvatar
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.customview.UntouchableRecyclerView
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.module.flashbus.helper.event.EnterChatEvent
import com.dorveria.handshake.module.flashbus.view.adapter.AvatarAdapter
import java.util.HashMap
import java.util.concurrent.TimeUnit
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class HomeFlashBusUnjoinedEntranceViewHolder(view: View) : BaseViewHolder(view) {

    private var adapter: AvatarAdapter? = null
    private val noGroupLayout: ConstraintLayout? = findView(R.id.layout_no_group)
    private val groupLayout: ConstraintLayout? = findView(R.id.layout_group)
    private val mindsetButton: TextView? = findView(R.id.tv_button_mindset)
    private val truthButton: TextView? = findView(R.id.tv_button_truth)
    private val avatarList: UntouchableRecyclerView? = itemView.findViewById(R.id.rv_list)
    /**
     * Holds the carousel started by the last bind. startAvatarCarousel disposes it before starting
     * another, so a rebind never leaves two timers driving adapters.
     */
    private var disposable: Disposable? = null

    init {
        avatarList?.setHasFixedSize(true)
        // Added once here rather than in bind, because each addItemDecoration call stacks another
        // offset on every item.
        avatarList?.addItemDecoration(ItemSpacingDecoration())
    }

    fun bind(
        data: HomeFlashBusEntrance?
    ) {
        data?.let {
            // The adapter is also stored in the field so that carousel ticks change the same
            // adapter the list is showing.
            avatarList?.adapter = AvatarAdapter(it.userAvatars).also { avatarAdapter ->
                adapter = avatarAdapter
            }
            disposeSubscription()
            startAvatarCarousel(it.userAvatars)
            updateLayoutVisibility(it)

        }

        // Listeners are set on every bind, even when data is null, and replace the earlier ones.
        mindsetButton?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onValidClick(id: Int, v: View?) {
                    trackEntranceClick("三观")
                    sendLoginEvent("mindset")
                }
            }
        )

        truthButton?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onValidClick(id: Int, v: View?) {
                    trackEntranceClick("真心话")
                    sendLoginEvent("truth")
                }
            }
        )
    }

    private fun trackEntranceClick(movement: String) {
        val params = HashMap<String, Any>(1).apply {
            put("element_content", "随时开")
        }

        AnalyticsTracker.trackClick(
            movement,
            "首页",
            params
        )
    }

    /**
     * Afterwards exactly one layout is visible: the group layout when group is non-null, otherwise
     * the no-group layout.
     */
    private fun updateLayoutVisibility(it: HomeFlashBusEntrance){
        if (it.group != null) {
            noGroupLayout?.isVisible = false
            groupLayout?.isVisible = true
        } else {
            noGroupLayout?.isVisible = true
            groupLayout?.isVisible = false
        }
    }

    private fun startAvatarCarousel(list: List<UserAvatar>) {
        var index = 6
        disposable?.let {
            if (!it.isDisposed()) {
                disposable?.dispose()
            }
        }
        // Because this return comes after the dispose above, an empty list stops any earlier
        // carousel and starts none.
        if (list.isEmpty()) {
            return
        }
        // Every two seconds, swap one shown avatar for the next one of the list
        disposable = Flowable
            .interval(1L, 2L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // index starts at 6 and wraps to 0 once it reaches size - 1. With 10 avatars the
                // ticks add items 6, 7 and 8, then 9 wraps, and the next ticks add 0, 1 and so on.
                // With 7 or fewer avatars the first tick already wraps.
                if (index >= list.size - 1) {
                    index = 0
                }
                adapter?.removeAvatar()
                adapter?.addAvatar(list[index])
                ++index
            }
    }

    private fun disposeSubscription() {
        disposable?.let {
            if (it.isDisposed()) {
                disposable?.dispose()
                disposable = null
            }
        }
    }

    private fun sendLoginEvent(
        from: String
    ) {
        // Any source other than "truth" falls back to the mindset key, while the event still
        // carries the raw from string.
        val key = when (from) {
            "truth" -> {
                "login_source_home_bus_entrance_truth"
            }

            else -> {
                "login_source_home_bus_entrance_mindset"
            }
        }

        if (FeatureSwitch.requireLogin(key)) {
            EventBus.post(EnterChatEvent(from))
        }
    }

    // Overlaps every avatar after the first one with its left neighbour
    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutManager = parent.layoutManager
            val width =
                view.resources.getDimensionPixelSize(R.dimen.param_item_real_time_chat_room_list_space)
            // Only a LinearLayoutManager gets offsets; with any other layout manager, outRect is
            // left unchanged.
            when (layoutManager) {
                is LinearLayoutManager -> {
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.left = -width
                    } else {
                        // The first item gets a positive inset of the same width, so the row
                        // starts one spacing in from the edge.
                        outRect.left = width
                    }
                }
            }
        }
    }

    companion object
}
