/*
 * Turns group chat "like" actions into an animation on the floating view, a chat message and a
 * server call, and replays the animation when like messages arrive from the chat. The presenter is
 * a lifecycle observer: onCreate keeps the owning fragment in a weak reference, registers an
 * instant-messaging listener and subscribes to FriendRequest events on the RxBus, and onDestroy
 * removes the listener and drops the reference. A local request passes a one-time guide check and
 * a click throttle, then plays the animation, sends the like message and posts the like action, in
 * that order. Incoming like messages are matched to member indexes and animated the same way.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.html.RateLimiter
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.GiveGiftQuicklyGuideDialog
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.groupchat.helper.LikeMemberAnimationHelper
import com.dorveria.handshake.groupchat.model.FriendRequest
import com.dorveria.handshake.model4.ChatRoomRequest
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

class GroupChatLikeConferenceMemberPresenter : LifecycleObserver {

    /**
     * Held weakly, and every callback re-reads it and stops when it is null, so pending callbacks
     * never reach a destroyed fragment.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null
    private var messageListener: EMMessageListener? = null
    /**
     * One throttle is shared by all like clicks of this presenter; when it rejects a click, a
     * toast is shown and nothing is animated or sent.
     */
    private val clickThrottle = RateLimiter(1000L)

    private val fragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a GroupChatDetailFragment, the reference holds null: the listener is
        // still registered, but its callback returns early and no bus binding is made.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
        registerMessageListener()
        val frag = fragment ?: return
        bindLikeEvents(frag)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Without this removal the chat manager would keep calling a listener whose screen is
        // gone.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        messageListener = null
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun registerMessageListener() {
        messageListener = object : LoggingMessageListener("GroupChatLikeConferenceMemberPresenter") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                // Messages can arrive after destruction or after the fragment is collected, so a
                // null fragment ends the handling.
                val frag = fragment ?: return
                handleLikeMessages(frag, messages)
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    // True only within the first seven days after the account's creation date.
    private fun isWithinTrialWeek(): Boolean {
        if (UserSession.isAccountFlagTwo()) return false
        val account = UserSession.instance.account
        val dateCreated = account?.dateCreated ?: return false
        val createdDate = try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            sdf.parse(dateCreated)
        } catch (e: ParseException) {
            // An unparseable creation date counts as outside the trial week.
            return false
        }
        // 7*24*60*60 is the Int 604800, and multiplying by 1000L widens the product to the Long
        // 604,800,000 ms.
        val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000L
        // Both bounds are strict: for an account created at time T, a check at T+3 days is true,
        // while a check exactly at T or at T+7 days is false.
        return System.currentTimeMillis() > createdDate.time &&
                System.currentTimeMillis() < createdDate.time + sevenDaysInMillis
    }

    private fun bindLikeEvents(fragment: GroupChatDetailFragment) {
        val subscription = fragment.bindToLifecycle(
            RxBus.observe(FriendRequest::class.java)
                .filter { request -> request.pageId == this.fragment?.hashId }
        )
            .subscribe(
                Action1<FriendRequest> { request ->
                    val frag = this.fragment ?: return@Action1

                    val hasShownGuide = PrefsStore.instance
                        .getBoolean("has_shown_give_gift_quickly_and_like_conference_member_guide")
                    // The very first request only shows the guide and stores the flag; no like is
                    // sent until a later click.
                    if (!hasShownGuide) {
                        GiveGiftQuicklyGuideDialog().show()
                        PrefsStore.instance.putBoolean(
                            "has_shown_give_gift_quickly_and_like_conference_member_guide", true
                        )
                        return@Action1
                    }

                    if (!clickThrottle.allow()) {
                        frag.showShortToast("操作太频繁，过一会再试吧")
                        return@Action1
                    }

                    // Computed once, so the local animation and the sent message carry the same
                    // golden-finger flag.
                    val isTrialWeek = isWithinTrialWeek()

                    // The request's status and type are used as the from and to point indexes of
                    // the animation.
                    playLikeAnimation(frag, request.status, request.type, isTrialWeek)

                    val message = "${request.remark}给${request.source}点赞"
                    // The like message and the like action are separate subscriptions, so a
                    // failure in one does not stop the other.
                    sendGiftRequest(frag, frag.chatId, message, request.fromUserId, request.toUserId, isTrialWeek)
                    sendLikeRequest(frag, frag.topicId, frag.roomState?.roomDetail?.room?.id, request.toUserId)
                },
                IgnoreThrowableAction()
            )
        fragment.addSubscription(subscription)
    }

    private fun playLikeAnimation(fragment: GroupChatDetailFragment, fromIndex: Int, toIndex: Int, isGoldenFinger: Boolean) {
        val maxIndex = LikeMemberAnimationHelper.pointCount - 1
        // With a pointCount of 8, both indexes must lie in 0..7; an index of -1 or 8 skips the
        // animation without any message.
        if (fromIndex in 0..maxIndex && toIndex in 0..maxIndex) {
            val ftvFloatingView = fragment.floatingView
            // Nothing is added while the floating view is hidden or gone.
            if (ftvFloatingView != null && ftvFloatingView.visibility == View.VISIBLE) {
                val view = LikeMemberAnimationHelper.createAnimationView(
                    ftvFloatingView, fromIndex, toIndex, isGoldenFinger
                )
                ftvFloatingView.addView(view, LikeMemberAnimationHelper.layoutParams)
                view.playAnimation()
            }
        }
    }

    private fun sendGiftRequest(fragment: GroupChatDetailFragment, openGid: String?, message: String?, fromId: String?, toId: String?, isGoldenFinger: Boolean) {
        if (openGid.isNullOrEmpty()) return
        if (message.isNullOrEmpty()) return

        fragment.addSubscription(
            fragment.bindToLifecycle(
                MessageSender.sendLikeMessage(openGid, message, fromId, toId, isGoldenFinger)
            )
                .subscribe(
                    Action1<Boolean> {
                        val frag = this.fragment ?: return@Action1
                        frag.scrollListToBottom()
                        // The delayed scroll is queued only once the list has a measured height; a
                        // height of 0 or a missing view gets just the immediate scroll.
                        if ((frag.getMessageRecyclerView()?.height ?: 0) > 0) {
                            frag.scrollToBottomDelayed()
                        }
                    },
                    HttpErrorToastHandler(fragment, true)
                )
        )
    }

    private fun sendLikeRequest(fragment: GroupChatDetailFragment, topicId: String?, roomId: String?, userId: String?) {
        if (topicId.isNullOrEmpty() || roomId.isNullOrEmpty() || userId.isNullOrEmpty()) return
        // A fragment flagged as both crowd member and tourist sends no like action.
        if (fragment.isCrowdMemberValue && fragment.isTouristValue) return
        if (!UserSession.isLoggedIn()) return

        val observable = createLikeObservable(topicId, roomId, userId)
        fragment.addSubscription(
            fragment.bindToLifecycle(observable)
                .subscribe(EmptyAction(), IgnoreThrowableAction())
        )
    }

    private fun createLikeObservable(topicId: String, roomId: String, userId: String): Observable<OkFlag> {
        return RetrofitClient.getInstance()
            .create(AccountApi::class.java)
            .postUserAction(
                null,
                ChatRoomRequest().apply {
                    setTopicId(topicId)
                    setRoomId(roomId)
                    setToUserId(userId)
                    setType("like")
                }
            )
            .subscribeOn(Schedulers.io())
    }

    // Reacts to "like" text messages sent to this group chat.
    private fun handleLikeMessages(fragment: GroupChatDetailFragment, messages: List<EMMessage?>?) {
        messages?.forEach { message ->
            if (message != null && message.to == fragment.chatId && message.type == EMMessage.Type.TXT) {
                val conferenceOp = message.getStringAttribute("gk_conference_op", null)
                when (conferenceOp) {
                    "gk_like" -> {
                        // This reads the message list scroll state through the weak reference. When it overflows,
                        // only the immediate scroll happens.
                        val voteBarOverflowed = this.fragment?.getScrollState()?.isOverflowing() == true
                        fragment.scrollListToBottom()
                        if (!voteBarOverflowed) {
                            fragment.scrollToBottomDelayed()
                        }
                        // The animation runs for every like message, whichever scroll path was
                        // taken.
                        playLikeMessageAnimation(fragment, message)
                    }
                }
            }
        }
    }

    private fun playLikeMessageAnimation(fragment: GroupChatDetailFragment, message: EMMessage) {
        val fromUserId = message.getStringAttribute("gk_conf_from_user", null)
        val toUserId = message.getStringAttribute("gk_conf_to_user", null)
        val isGoldenFinger = message.getBooleanAttribute("gk_is_golden_finger", false)

        if (fromUserId.isNullOrEmpty() || toUserId.isNullOrEmpty()) return
        val ftvFloatingView = fragment.floatingView ?: return

        // Posting runs the member lookup and the animation from the view's message queue, after
        // work already queued there.
        ftvFloatingView.post {
            val members = fragment.roomState?.roomDetail?.members
            // indexOfFirst gives -1 for a user who is not listed, and a null member list also maps
            // to -1; with members [A, B, C], a like from B to C gives indexes 1 and 2.
            val fromIndex = members?.indexOfFirst { it?.userId == fromUserId } ?: -1
            val toIndex = members?.indexOfFirst { it?.userId == toUserId } ?: -1

            if (fromIndex >= 0 && toIndex >= 0) {
                playLikeAnimation(fragment, fromIndex, toIndex, isGoldenFinger)
            }
        }
    }

    companion object {

    }
}
