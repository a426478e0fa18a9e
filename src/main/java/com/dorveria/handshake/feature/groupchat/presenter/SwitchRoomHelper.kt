/*
 * Offers a room switch for the fragment that owns it, using the RoomState given at construction.
 * Each RxBus SlotIndex event whose pageId matches the host's hashId runs checkSwitchRoom, which
 * needs topic, application and room ids and then shows a confirmation dialog. A confirmed choice
 * posts a change-room request. When the response reports the user was distributed to a room, the
 * helper leaves the current conference, pops the chat fragment from the back stack and joins the
 * new room. The isSwitching flag blocks overlapping switch requests.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.groupchat.model.SlotIndex
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.PrivilegeApi
import com.dorveria.handshake.model5.ChatStatus
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import io.reactivex.disposables.CompositeDisposable

class SwitchRoomHelper(private val roomInfo: RoomState?) : LifecycleObserver {

    /**
     * Weak so the helper does not keep the host fragment alive; stays null when the owner is not a
     * BaseFragment.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    /**
     * Set when the change-room request starts and reset in doOnTerminate; checked both before
     * showing the dialog and before sending the request.
     */
    private var isSwitching: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? BaseFragment)?.let {
            fragmentRef = WeakReference(it)
        }
        // 执行其他初始化操作
        CompositeDisposable()
        // Runs after fragmentRef is set, so it can find the host; without a BaseFragment owner it
        // returns without subscribing.
        subscribeRoomEvents()
    }


    private fun getHostFragment(): BaseFragment? {
        return fragmentRef?.get()
    }

    private fun subscribeRoomEvents() {
        val hostFragment = getHostFragment() ?: return
        hostFragment.addSubscription(
            hostFragment.bindToLifecycle(RxBus.observe(SlotIndex::class.java)
                .filter { it.pageId == hostFragment.hashId })
                .subscribe({
                    checkSwitchRoom()
                }, IgnoreThrowableAction())
        )
    }

    private fun checkSwitchRoom() {
        if (isSwitching) {
            return
        }
        // 询问是否换房间
        val topicId = roomInfo?.roomDetail?.topic?.id
        // The application detail's id is later passed to joinChatRoom as the room being left.
        val chatId = roomInfo?.applicationDetail?.id
        val roomId = roomInfo?.roomDetail?.room?.id
        // Any of the three ids null or empty ends the check without a dialog.
        if (topicId.isNullOrEmpty() || chatId.isNullOrEmpty() || roomId.isNullOrEmpty()) {
            return
        }
        val builder = BuilderDialogFragment.Builder().apply {
            title = "确定换房间吗"
            subtitle = "确定"
            confirmText = "取消"
        }

        // Only an emitted value equal to true starts the request; false or null does nothing.
        builder.build().bindCancelButton().subscribe({ confirm ->
            if (confirm == true) {
                requestSwitchRoom(topicId, chatId, roomId)
            }
        }, IgnoreThrowableAction())

    }

    /**
     * Posts the change-room call for the current room id on the IO scheduler.
     */
    private fun fetchRoomInfo(roomId: String): Observable<ChatStatus> {
        return RetrofitClient.getInstance()
            .createService(PrivilegeApi::class.java)
            .postChangeRoom(null, roomId)
            .subscribeOn(Schedulers.io())
    }

    private fun requestSwitchRoom(topicId: String, chatId: String, roomId: String) {
        if (isSwitching) {
            return
        }
        // A vanished host ends the request before the flag is set, so isSwitching cannot stay
        // stuck here.
        val hostFragment = getHostFragment() ?: return
        isSwitching = true
        hostFragment.addSubscription(
            hostFragment.bindToLifecycle(fetchRoomInfo(roomId))
                .doOnTerminate {
                    isSwitching = false
                }
                .subscribe({ result ->
                    val roomId = result?.chatId
                    // Switches only when isDistributed is true and the returned chatId is
                    // non-empty; otherwise the request ends quietly.
                    if (result?.isDistributed == true && !roomId.isNullOrEmpty()) {
                        switchRoomInMain(topicId, chatId, roomId)
                    }
                }, HttpErrorToastHandler(hostFragment)))
    }



    private fun switchRoomInMain(topicId: String, chatId: String, roomId: String) {
        val host = getHostFragment()
        // The switch runs only when the host sits in a MainActivity; any other activity skips it.
        val activity = host?.activity as? MainActivity

        if (activity != null) {
            switchRoomInActivity(activity, topicId, chatId, roomId)
        }
    }

    private fun switchRoomInActivity(activity: GKActivity, topicId: String, chatId: String, roomId: String) {
        // The loading flag is set before leave() and cleared in doOnTerminate, whether leaving
        // succeeds or fails.
        ConferenceHelper.setIsLoading(true)
        activity.bindLifecycle(ConferenceHelper.leave()
            .doOnTerminate {
                ConferenceHelper.setIsLoading(false)
            })
            .subscribe({
                // Pops up to and including the entry tagged, for example,
                // GroupChatDetailFragment's class name + "@topic:t1,roomChatId:r9" for topicId t1
                // and roomId r9.
                activity.supportFragmentManager.popBackStack(
                    GroupChatDetailFragment::class.java.name + "@topic:" + topicId + ",roomChatId:" + roomId,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )

                // Joining happens only after leave() emits, so the old conference is left before
                // the new room is entered.
                ConferenceHelper.joinChatRoom(
                    topicId = topicId,
                    lastRoomId = chatId, // 当前离开的房间id
                    roomId = roomId, // 要切换的房间id
                )
            }, HttpErrorToastHandler(activity))
            .let {
                activity.addSubscription(it)
            }
    }
}
