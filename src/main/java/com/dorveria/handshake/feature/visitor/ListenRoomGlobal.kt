/*
 * Handles one room entry at a time. enterRoom stores the caller's params and error filter, runs
 * joinRoom, and opens the room page on the main thread. An activity registers through its
 * ON_CREATE event so that its fragment manager and toast context can be reached weakly. Its
 * ON_DESTROY cancels the request in flight.
 */
package com.dorveria.handshake.feature.visitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

/**
 * 全局旁听房间：先离开正在旁听的房间，再以听众身份加入，成功后打开房间页
 */
object ListenRoomGlobal : LifecycleObserver {

    val INSTANCE: ListenRoomGlobal
        get() = this

    private var subscription: CompositeSubscription? = null

    /**
     * When the activity is gone, get() returns null. The error toast then has no activity, and
     * openRoom shows a new page without looking for an existing one.
     */
    private var activityRef: WeakReference<GKActivity>? = null

    /** Params of the request in flight; dropped when the helper that sent them closes. */
    private var pendingParams: SaTrackingParams? = null

    /** Lets the sender handle an error itself; returning true skips the toast. */
    private var pendingFilter: ((ApiError) -> Boolean)? = null

    /**
     * onDestroy resets this because unsubscribing does not run doOnTerminate.
     */
    private var entering = false

    /**
     * A new handler is built on each access and is bound to the activity current at that moment.
     */
    private val errorHandler: HttpErrorToastHandler get() = run {
        object : HttpErrorToastHandler(currentActivity()) {
            override fun onHttpError(statusCode: Int, error: ApiError?) {
                // A null error body always toasts. The filter is cleared after the first error, so
                // it runs at most once.
                val handled = error != null && pendingFilter?.invoke(error) == true
                if (!handled) {
                    super.onHttpError(statusCode, error)
                }
                pendingFilter = null
                pendingParams = null
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        if (owner is GKActivity) {
            activityRef = WeakReference(owner)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        subscription?.unsubscribe()
        subscription = null
        entering = false
    }

    private fun currentActivity(): GKActivity? = activityRef?.get()

    fun enterRoom(params: SaTrackingParams?, filter: ((ApiError) -> Boolean)? = null) {
        val roomId = params?.roomId
        // A null param, an empty room id or an entry already in flight is ignored without
        // feedback.
        if (params == null || roomId.isNullOrEmpty() || entering) {
            return
        }
        entering = true
        pendingParams = params
        pendingFilter = filter
        // "topic" is not "blind_date", so a missing type joins through the radio path.
        val roomType = params.roomType ?: "topic"
        val entered = joinRoom(roomId, roomType, params.inviteId, params.saFrom)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { entering = false }
            .subscribe({ holder ->
                pendingParams = null
                pendingFilter = null
                openRoom(roomId, roomType, holder)
            }, errorHandler)
        (subscription ?: CompositeSubscription().also { subscription = it }).add(entered)
    }

    /**
     * The helper that asked to enter a room is going away: its error callback must not run.
     */
    fun onRoomClosed(token: String?) {
        // Only the matching pending request loses its filter. Its params stay, and a later error
        // then toasts normally.
        if (token != null && pendingParams?.token == token) {
            pendingFilter = null
        }
    }

    private fun openRoom(roomId: String, roomType: String, holder: RoomHolder?) {
        // The blind-date page opens without needing the holder's room.
        if (roomType == "blind_date") {
            BlindDateFragment2.newInstance(roomId).postShowEvent()
            return
        }
        val room = holder?.room ?: return
        val topicId = room.id
        val chatId = room.roomChatId
        if (topicId.isNullOrEmpty() || chatId.isNullOrEmpty()) return
        // For example, topic "t1" and chat "c9" give
        // "…GroupChatDetailFragment@topic:t1,roomChatId:c9". A page is found only if one was added
        // under exactly that tag.
        val tag = GroupChatDetailFragment::class.java.name + "@topic:" + topicId + ",roomChatId:" + chatId
        val fragmentManager = currentActivity()?.supportFragmentManager
        if (fragmentManager?.findFragmentByTag(tag) != null) {
            // 同一房间：回到已打开的房间页
            if (!fragmentManager.isStateSaved) {
                // Flag 0 pops the entries above the one named tag and keeps that one. Popping
                // after state is saved would throw, so this is skipped then.
                fragmentManager.popBackStack(tag, 0)
            }
        } else {
            GroupChatDetailFragment.newInstance(isCrowdMember = true, topicId = topicId, roomId = room.roomId,
                chatId = chatId, enableCreateOrJoinConferenceAutomatically = true).show()
        }
    }
}
