/*
 * Reacts to room-listening requests posted on the event bus by joining the requested room and
 * opening its group chat. As a lifecycle observer it captures the host activity and creates its
 * disposables in onCreate, so onCreate must run before any other call. Each accepted request
 * stores its room info, then either joins at once or first asks through a dialog to leave the chat
 * station. A join calls the join endpoint, then fetches the current room invite and navigates to,
 * or pops back to, the matching group chat fragment. If the server says the user is already
 * listening, ListeningErrorHandler asks to quit that room and retries through startNewJoin.
 */
package com.dorveria.handshake.feature.invitation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.app.chatstation.helper.Navigator
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.invitation.event.ListenRoomRequestEvent
import com.dorveria.handshake.feature.visitor.view.dialog.QuitListeningRoomDialog
import com.dorveria.handshake.feature.visitor.view.dialog.QuitPopupChatStationDialog
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.flashtalkv2.api.FlashtalkV2Api
import com.dorveria.handshake.mentorflashtalkv2.model.RoomInviteInfo
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.mentorflashtalkv3.api.FlashtalkV3Api
import com.dorveria.handshake.mentorflashtalkv3.model.JoinRoomResponse
import io.reactivex.disposables.CompositeDisposable
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class ListenRoomHelper : LifecycleObserver {

    companion object

    /**
     * Holds the dialog-result subscriptions. It is lateinit and only created in onCreate, so
     * onDestroy before onCreate throws.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * True from the start of a join until its stream terminates; while it is set, updateRoomInfo
     * drops new requests instead of queueing them.
     */
    private var joining: Boolean = false
    /**
     * Last accepted request; joinAction reads its ids each time it builds a join, including the
     * retry after quitting a listening room.
     */
    private var roomInfo: RoomInfo? = null
    private var invitationSubscription: Subscription? = null
    /**
     * Stays null when the owner is neither a GKActivity nor a fragment hosted by one, and then
     * every later step returns early.
     */
    private var activityRef: WeakReference<GKActivity?>? = null

    private val activity: GKActivity?
        get() = activityRef?.get()

    /**
     * Bus payload for a request; Gson maps the room_id and invite_id keys onto these fields.
     */
    internal class RoomInfo(
        @SerializedName("room_id") val roomId: String,
        @SerializedName("invite_id") val inviteId: String?
    )

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        if (lifecycleOwner is GKActivity) {
            activityRef = WeakReference(lifecycleOwner)
        } else if (lifecycleOwner is FDFragment) {
            // The fragment's host activity is read here, in onCreate, and a non-GKActivity host
            // gives a reference to null.
            activityRef = WeakReference(lifecycleOwner.activity as? GKActivity)
        }
        compositeDisposable = CompositeDisposable()
        subscribeInvitationEvent()
    }

    private fun subscribeInvitationEvent() {
        // This subscription is added to the activity, not to compositeDisposable; onDestroy ends it
        // through invitationSubscription.
        activity?.addSubscription(
                activity!!.bindLifecycle(EventBus.observe(ListenRoomRequestEvent::class.java))
                        .subscribe({ event ->
                            updateRoomInfo(event.roomInfo)
                        }, ErrorAction())
                        .also { invitationSubscription = it })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        invitationSubscription?.unsubscribe()
        invitationSubscription = null
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    private fun updateRoomInfo(roomInfo: RoomInfo?) {
        // Example: a null roomInfo or a roomId of "" is ignored, and a valid request arriving
        // while joining is true is dropped.
        if (roomInfo?.roomId?.isNotEmpty() == true && !joining) {
            this.roomInfo = roomInfo
            tryShowQuitPopupChatStation()
        }
    }

    private fun tryShowQuitPopupChatStation() {
        // With no activity the request is dropped, though roomInfo keeps the stored value.
        if (activity == null) {
            return
        }
        // 检测当前是否在聊天台，弹出提示框
        if (Navigator.isInChatStation(activity!!)) {
            observeQuitPopupChatStation()
        } else {
            // 不在聊天台，直接加入
            startJoin()
        }
    }

    private fun observeQuitPopupChatStation() {
        compositeDisposable.add(
                QuitPopupChatStationDialog.create().getResult()
                        .subscribe({
                            // Only a true result joins; false, an error or completion without a
                            // value leave the request unjoined.
                            if (it) {
                                startJoin()
                            }
                        }, QuitPopupErrorIgnorer, QuitPopupEmptyAction))
    }

    private fun startJoin() {
        if (activity == null) {
            return
        }
        // Set before subscribing, so a request arriving mid-join is ignored; doOnTerminate clears
        // it on success or error.
        joining = true
        activity!!.addSubscription(activity!!.bindLifecycle(joinAction())
                .doOnTerminate { joining = false }
                .subscribe({ roomInfo ->
                    // 收到数据的回调意味着请求成功
                    handleRoomInvite(roomInfo)
                }, ListeningErrorHandler(activity!!, activity!!.baseContext, this)))
    }

    /**
     * 加入房间
     */
    private fun joinAction(): Observable<RoomInviteInfo?> {
        // The join response is discarded; only success matters, after which the current invite
        // supplies the topic and chat id used for navigation.
        return joinRoomFlow(roomInfo?.roomId, roomInfo?.inviteId)
                .flatMap {
                    currentSessionFlow()
                }
    }

    private fun startNewJoin() {
        if (activity == null) {
            return
        }
        joining = true
        // Example: an empty title skips the status check and joins; a title whose status is not
        // listening emits null, which handleRoomInvite ignores. Plain ErrorHandler2 here means a
        // second already-listening error does not reopen the dialog.
        activity!!.addSubscription(activity!!.bindLifecycle(
                currentSessionFlow().flatMap(TopicResolver).flatMap {
                    return@flatMap if (it.isNullOrEmpty()) {
                        Observable.just(true)
                    } else {
                        checkListeningFlow(it)
                    }
                }.flatMap {
                    if (it) {
                        joinAction()
                    } else
                        Observable.just(null as RoomInviteInfo?)
                }
        ).doOnTerminate { joining = false }
                .subscribe({ roomInfo ->
                    // 收到数据的回调意味着请求成功
                    handleRoomInvite(roomInfo)
                }, ErrorHandler2(activity!!.baseContext)))
    }

    private fun currentSessionFlow(): Observable<RoomInviteInfo?> {
        // Logged-out users get a single null, so handleRoomInvite returns without navigating.
        return if (FeatureSwitch.isLoggedIn()) {
            ApiManager.client().create(FlashtalkV2Api::class.java)
                    .getRoomInviteInfo(null)
                    .subscribeOn(Schedulers.io())
        } else {
            Observable.just(null)
        }
    }

    /**
     * 等待退出收听房间的确认结果，确认后重新加入
     */
    internal fun observeQuitListeningRoom() {
        // Tracked in compositeDisposable, so the dialog subscription ends in onDestroy.
        compositeDisposable.add(
                QuitListeningRoomDialog.create().getResult()
                        .subscribe({ ok ->
                            if (ok) {
                                startNewJoin()
                            }
                        }, QuitListeningErrorIgnorer, QuitListeningEmptyAction))
    }

    private fun handleRoomInvite(roomInviteInfo: RoomInviteInfo?) {
        if (roomInviteInfo == null) {
            return
        }
        val topic = roomInviteInfo.topic
        if (topic.isNullOrEmpty()) {
            return
        }
        // Example: topic "t1" with roomChatId "c9" gives the fragment class name followed by
        // "@topic:t1,roomChatId:c9". Without roomChatId the tag is null and a new fragment always
        // opens.
        val tag = if (roomInviteInfo.roomChatId != null) {
            "${GroupChatDetailFragment::class.java.name}@topic:$topic,roomChatId:${roomInviteInfo.roomChatId}"
        } else {
            null
        }


        // An existing fragment counts only if the invite has a non-empty title equal to that
        // fragment's topicTitle.
        val isInGroupChat = if (!tag.isNullOrEmpty()) {
            activity?.supportFragmentManager?.findFragmentByTag(tag)?.let { fragment ->
                fragment is GroupChatDetailFragment
                        && !roomInviteInfo.title.isNullOrEmpty()
                        && (fragment as GroupChatDetailFragment).topicTitle == roomInviteInfo.title
            } ?: false
        } else {
            false
        }
        if (!isInGroupChat) {
            GroupChatDetailFragment.newInstance(true, topicId = topic,
                    chatId = roomInviteInfo.roomChatId.orEmpty()).navigate()
        } else {
            // Pop fragments back to the room fragment.
            activity?.let { gkActivity ->
                    KeyboardUtils.hideKeyboard(gkActivity)
                    gkActivity.supportFragmentManager?.let { fragmentManager ->
                        fragmentManager.isStateSaved.also {
                            // Popping after state is saved would throw, so in that case nothing
                            // happens.
                            if (!it) {
                                // Flag 0 keeps the entry named by the tag and pops only the
                                // entries above it.
                                fragmentManager.popBackStack(tag, 0)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Emits true when the server reports the topic is being listened to, and ListeningStatusFilter
     * then also posts a status event; otherwise it emits false.
     */
    private fun checkListeningFlow(topic: String?): Observable<Boolean> {
        return ApiClient.get().create(FlashtalkV3Api::class.java)
                .getListeningStatus(null, topic)
                .subscribeOn(Schedulers.io())
                .map(ListeningStatusFilter)
    }

    private fun joinRoomFlow(roomId: String?, inviteId: String?): Observable<JoinRoomResponse?> {
        return ApiClient.get().create(FlashtalkV3Api::class.java)
                .joinRoom(null, roomId, inviteId)
                .subscribeOn(Schedulers.io())
    }
}
