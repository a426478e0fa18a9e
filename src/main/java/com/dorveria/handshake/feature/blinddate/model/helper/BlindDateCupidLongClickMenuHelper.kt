/*
 * Shows a long-press menu for a member of a blind-date room and carries out the chosen action.
 * When the host fragment is created, it subscribes to two bus events, each filtered to the host's
 * `hashId`: `TitleCount` opens the audience menu, and `UserStatusEvent` opens the guest or
 * special-guest menu. `showMenu` builds the item list for that role and keeps it in `menuItems`.
 * `handleMenuSelection` then maps the dialog's returned index back onto that list. Kick-out and
 * step-off choices send a room operation request off the main thread, and a success posts refresh
 * events; an invitation posts a `RoomInvitation` instead.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.square.view.dialog.SquareMenuDialog
import com.dorveria.handshake.board.model.Count
import com.dorveria.handshake.board.model.Position
import com.dorveria.handshake.board.model.TitleCount
import com.dorveria.handshake.board.model.UserStatusEvent
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model3.OperationRequest
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class BlindDateCupidLongClickMenuHelper : LifecycleObserver {

    companion object {
        const val ROLE_AUDIENCE = "audience"
        const val ROLE_GUEST = "guest"
        const val ROLE_SPECIAL_GUEST = "special_guest"

        /**
         * These labels are both the text the dialog shows and the keys `handleMenuSelection`
         * compares against, so changing one changes both.
         */
        const val MENU_STEP_OFF_VIDEO = "视频下线转旁观"
        const val MENU_KICK_OUT = "踢出房间"
        const val MENU_INVITATION = "邀请上座"
    }

    /**
     * Held weakly, so `activity` turns null once the fragment is collected; every use goes through
     * the nullable getter.
     */
    private var activityRef = null as? WeakReference<BlindDateFragment2>
    private val activity: BlindDateFragment2? get() = activityRef?.get()

    /**
     * Items of the most recently shown menu; a later `showMenu` replaces them before an earlier
     * dialog's index is resolved.
     */
    private var menuItems = null as? List<String>

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a `BlindDateFragment2`, the reference holds null and no events are
        // bound.
        activityRef = WeakReference(owner as? BlindDateFragment2)
        activity?.let { bindRoomEvents(it) }
    }

    private fun bindRoomEvents(activity: BlindDateFragment2) {
        // For audience events, `title` carries the target user id, and `count` is matched against
        // the host's `hashId` by `SameRoomFilter`.
        activity.bindToLifecycle(RxBus.observe(TitleCount::class.java))
            .filter(SameRoomFilter(activity))
            .subscribe(
                { showMenu(isAudience = true, targetUserId = it.title) },
                IgnoreThrowableAction()
            )
            .run { activity.addSubscription(this) }

        activity.bindToLifecycle(RxBus.observe(UserStatusEvent::class.java))
            .filter(SameRoomEventFilter(activity))
            .subscribe(
                {
                    // `isSpecialGuest` picks which menu opens; every other status event gets the
                    // guest menu.
                    if (it.isSpecialGuest) {
                        showMenu(isSpecialGuest = true, targetUserId = it.targetUserId)
                    } else {
                        showMenu(isGuest = true, targetUserId = it.targetUserId)
                    }
                },
                IgnoreThrowableAction()
            )
            .run { activity.addSubscription(this) }
    }

    private fun showMenu(
        isGuest: Boolean = false,
        isSpecialGuest: Boolean = false,
        isAudience: Boolean = false,
        targetUserId: String?
    ) {
        var where: String? = null
        menuItems = mutableListOf<String>().apply {
            where = when {
                isAudience -> {
                    if (activity?.room?.isSmallRoom() == true) {
                        add(MENU_INVITATION)
                    }
                    add(MENU_KICK_OUT)
                    ROLE_AUDIENCE
                }
                isGuest -> {
                    add(MENU_STEP_OFF_VIDEO)
                    add(MENU_KICK_OUT)
                    ROLE_GUEST
                }
                isSpecialGuest -> {
                    add(MENU_KICK_OUT)
                    ROLE_SPECIAL_GUEST
                }
                else -> null
            }
        }

        // The dialog's result emits the selected index; its errors and completion are swallowed.
        menuItems?.toTypedArray()?.let { items ->
            SquareMenuDialog
                .newInstance(items)
                .result
                .subscribe(
                    { handleMenuSelection(it, where, targetUserId) },
                    IgnoreErrorAction,
                    EmptyAction
                )
        }
    }

    private fun handleMenuSelection(selection: Int, who: String?, targetUserId: String?) {
        // `getOrNull` turns an out-of-range index into null, which matches no branch.
        when (menuItems?.getOrNull(selection)) {
            MENU_STEP_OFF_VIDEO -> performAction(who, targetUserId, "change_to_audience")
            MENU_KICK_OUT -> {
                performAction(who, targetUserId, "kick_out")
                // Tracking fires as soon as the request is issued, whatever the request's outcome.
                trackKickOthers(targetUserId)
            }
            MENU_INVITATION -> {
                if (targetUserId != null) {
                    // Falls back to 0 as the room key when the host is gone.
                    RxBus.post(RoomInvitation(activity?.hashId ?: 0, targetUserId))
                }
            }
        }
    }

    private fun performAction(who: String?, targetUserId: String?, action: String) {
        // Nothing is sent when the host is gone; the request is bound to the host's lifecycle, and
        // HTTP errors are shown as toasts.
        activity?.let {
            it.bindToLifecycle(createFlashdateRequest(it.roomId, who, targetUserId, action))
                .subscribe(
                    RoomActionCallback(it, this, who, targetUserId, action),
                    HttpErrorToastHandler(it)
                )
                .run { it.addSubscription(this) }
        }
    }

    private fun createFlashdateRequest(
        roomId: String?,
        who: String?,
        targetUserId: String?,
        action: String
    ): Observable<OkResponse> {
        // Builds a `RoomApi.operateCupid` call whose body carries the operation name and the
        // target user id, subscribed on the io scheduler.
        return ApiClient.getInstance()
            .createService(RoomApi::class.java)
            .operateCupid(
                null,
                roomId,
                OperationRequest().apply {
                    setOp(action)
                    setUserId(targetUserId)
                }
            )
            .subscribeOn(Schedulers.io())
    }

    private class RoomActionCallback(
        private val activity: BlindDateFragment2,
        hostHelper: BlindDateCupidLongClickMenuHelper,
        private val type: String?,
        targetUserId: String?,
        action: String
    ) : Action1<OkResponse> {

        /**
         * On success, posts `Count` only for audience targets, then always posts `Position`, both
         * keyed by the host's `hashId`.
         */
        override fun call(response: OkResponse) {
            if (type == ROLE_AUDIENCE) {
                RxBus.post(Count(activity.hashId))
            }
            RxBus.post(Position(activity.hashId))
        }
    }

    private class SameRoomFilter(
        val activity: BlindDateFragment2
    ) : Func1<TitleCount, Boolean> {

        /**
         * Keeps only events whose `count` equals this host's `hashId`.
         */
        override fun call(t: TitleCount): Boolean {
            return this.activity.hashId == t.count
        }

    }

    private class SameRoomEventFilter(
        val activity: BlindDateFragment2
    ) : Func1<UserStatusEvent, Boolean> {

        /**
         * Keeps only events whose `fragmentId` equals this host's `hashId`.
         */
        override fun call(t: UserStatusEvent): Boolean {
            return this.activity.hashId == t.fragmentId
        }

    }

    /**
     * Sends an analytics event with the room id, the nested room name and the kicked user's id; it
     * is skipped when the host is gone.
     */
    private fun trackKickOthers(friendID: String?) {
        activity?.let { host ->
            SensorsAnalytics.getInstance().track2("flashKickOthers", hashMapOf<String, Any?>().apply {
                put("room_id", host.roomId)
                put("topic_name", host.room?.room?.name)
                put("friend_id", friendID)
            })
        }
    }

    private object IgnoreErrorAction : Consumer<Throwable> {

        override fun accept(t: Throwable?) {}
    }

    private object EmptyAction : Action {

        override fun run() {}
    }
}
