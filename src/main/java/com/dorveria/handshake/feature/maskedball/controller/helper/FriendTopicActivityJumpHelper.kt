/*
 * Routes friend-topic events from the app-wide RxBus to the right action for one fragment.
 * onCreate keeps the owning BaseFragment weakly, subscribes to RankedItem events filtered to that
 * fragment's hashId, and adds a ListenRoomHelper observer to the same lifecycle; onDestroy drops
 * the reference. Each accepted event goes through dispatchTopicEvent. A topic the user published
 * opens its room directly. Any other topic is handled by its status: the helper either requests an
 * invitation and shows the invite dialog, or posts RoomStateParams on the bus so the room can be
 * listened to.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.feature.invitation.dialog.InviteRoomDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.friends.model.FriendsActivity
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.ShareHelper
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.feature.visitor.RoomStateParams
import java.lang.ref.WeakReference

/**
 * 匿名圈微话题状态变化跳转
 * 加入fragment#onCreate，页面销毁时自动解除注册
 */
class FriendTopicActivityJumpHelper : LifecycleObserver {
    private var fragmentRef: WeakReference<BaseFragment>? = null
    private val fragment: BaseFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // If the owner is not a BaseFragment the reference holds null, so neither the bus
        // subscription nor the ListenRoomHelper is set up.
        fragmentRef = WeakReference(lifecycleOwner as? BaseFragment)

        subscribeTopicEvents()

        fragment?.lifecycle?.addObserver(ListenRoomHelper("friend_joined"))
    }

    private fun subscribeTopicEvents() {
        fragment?.let {
            it.addSubscription(
                    it.bindToLifecycle(
                            RxBus.observe(RankedItem::class.java)
                            .filter { event ->
                                // 只处理发给当前页面的事件
                                val pageId = event.pageId
                                // The fragment is read again for each event because the reference
                                // may already be cleared. Only events whose pageId equals this
                                // page's hashId pass, so other pages on the bus are not affected.
                                val currentFragment = fragment
                                currentFragment != null && pageId == currentFragment.hashId
                            }
                    ).subscribe(
                            { event ->
                                dispatchTopicEvent(event.item)
                            },
                            IgnoreThrowableAction()
                    )
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Clearing here makes every later fragment read return null, so events or responses that
        // still arrive after destroy do nothing.
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun handleTopicStatus(e: FriendsActivity?) {
        if (e == null) return
        // Only "applying" and "talking" lead to an action; any other status, including null, is
        // ignored.
        when (e.topicStatus) {
            "applying" -> {
                // Asks for a flash-talk invitation tied to the topic, with the publisher as
                // inviter; request errors are shown as toasts by HttpErrorToastHandler.
                fragment?.let {
                    it.addSubscription(
                            it.bindToLifecycle(
                                    ShareHelper.createFlashTalkRequest("topic_activity", "topic_apply",
                                            topicId = e.topicId, inviterId = e.publisher)
                            ).subscribe(
                                    { chatCreateResult ->
                                        chatCreateResult?.let {
                                            // The invite dialog opens only when the created invitation
                                            // returned a non-empty chat id, its code.
                                            val group = it.chatId
                                            if (!group.isNullOrEmpty()) {
                                                InviteRoomDialog.newInstance(group, "friend_joined", e.publisher).open()
                                            }
                                        }
                                    },
                                    HttpErrorToastHandler(fragment)
                            )
                    )
                }
            }
            "talking" -> {
                // Listening is refused when the user's own current conference is on the same topic
                // as the event's member; otherwise a room change is posted.
                val conference = ConferenceHelper.currentConference()
                if (conference != null && conference.topicId == e.member?.topicId) {
                    fragment?.showShortToast("不能旁听自己正在连麦的房间")
                } else {
                    val currentHashId = fragment?.hashId
                    val roomId = e.member?.roomId
                    // Both a live fragment hashId and a non-empty roomId are needed, so the posted
                    // request always names the page it came from and a room to join.
                    if (currentHashId != null && !roomId.isNullOrEmpty()) {
                        RxBus.post(RoomStateParams(currentHashId, roomId, saFromContent = e.publisher))
                    }
                }
            }
            else -> Unit
        }
    }

    private fun getActivity(): GKActivity? {
        // Returns null when the fragment is gone or its activity is not a GKActivity, and in that
        // case the room is not opened.
        return fragment?.activity as? GKActivity
    }

    private fun openTopicRoom(e: FriendsActivity) {
        e.topicId?.let {
            if (it.isNotEmpty()) {
                getActivity()?.let { activity ->
                    MaskedBallHelper.openTopicRoom(activity, it, "friend_joined", null, e.publisher, false)
                }
            }
        }
    }

    /**
     * Example: publisher "u1" with logged-in uid "u1" opens the topic room, while publisher "u2",
     * or a null or empty publisher, falls through to status handling. A null event also falls
     * through and is dropped there.
     */
    private fun dispatchTopicEvent(e: FriendsActivity?) {
        // 自己建网营，点击直接进网营
        val publisher = e?.publisher
        if (e != null && !publisher.isNullOrEmpty() && publisher == UserSession.account?.uid) {
            openTopicRoom(e)
        } else {
            handleTopicStatus(e)
        }
    }
}
