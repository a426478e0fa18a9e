/*
 * Lets users in a group chat "raise a hand" and shows other users' raised hands for a short time,
 * tied to the lifecycle of a GroupChatDetailFragment. On create, the presenter keeps a weak
 * reference to the fragment, registers a chat-SDK listener for incoming command messages and
 * subscribes to RxBus Index events for this page. An Index event shows a one-time hint dialog the
 * first time; on later events it sends a visible chat message followed by a "hand_up" command. An
 * incoming "hand_up" command adds the sender's userId to the room's hand-up list for ten seconds
 * and may play a sound. Each callback re-reads the weak reference, so work stops once the fragment
 * is gone.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.captain.blessing.BlessingPlayer
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.groupchat.model.Index
import com.dorveria.handshake.invitation.model.UserIdBody
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class GroupChatHandUpPresenter : LifecycleObserver {
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    private var messageListener: EMMessageListener? = null

    companion object;
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a GroupChatDetailFragment, the reference holds null and every later
        // callback does nothing.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
        addMessageListener2()
        currentFragment()?.let { observeHandUpEvents(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The listener is registered on the SDK singleton, so it must be removed here or it keeps
        // receiving messages after the fragment is destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        messageListener = null
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun currentFragment() = fragmentRef?.get()

    private fun addMessageListener2() {
        messageListener = object : LoggingMessageListener("GroupChatHandUpPresenter") {
            override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
                super.onCmdMessageReceived(messages)
                // The SDK delivers messages off the main thread, so list and UI changes are posted
                // to the activity's UI thread.
                currentFragment()?.activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The fragment is read again inside run(), because it may have been
                        // collected between posting and running.
                        currentFragment()?.let { handleCmdMessages(it, messages) }
                    }
                })
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    private fun observeHandUpEvents(fragment: GroupChatDetailFragment) {
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(Index::class.java))
                .filter(object : Func1<Index, Boolean> {
                    override fun call(event: Index?): Boolean {
                        val pageId = event!!.pageId
                        val current = currentFragment()
                        // Only events whose pageId equals this fragment's hash id get through, so
                        // other open chat pages don't react.
                        return current != null && pageId == current.getHashId()
                    }

                })
                .subscribe(object : Action1<Index> {
                    override fun call(event: Index?) {
                        currentFragment()?.let { showHandUpPrompt(it) }
                    }

                }, IgnoreThrowableAction()))
    }

    private fun showHandUpPrompt(fragment: GroupChatDetailFragment) {
        val pref = PrefsStore
        if (!pref.getBoolean("has_shown_hint_for_hand_up")) {
            val builder = BuilderDialogFragment.Builder()
            builder.title =
                """连麦者举手表示：请正在讲话的人，给自己一个插话的机会。
旁听者举手表示：自己想上麦，请连麦者邀请自己。"""

            builder.subtitle = "知道了"
            builder.secondVisible = false
            builder.firstVisible = true
            fragment.addSubscription(fragment.bindToLifecycle(builder.build().bindCancelButton())
                    .subscribe(EmptyAction(), IgnoreThrowableAction()))
            // The flag is set right after the hint is shown, so the first press only explains the
            // feature and sends nothing; later presses skip straight to sending.
            pref.putBoolean("has_shown_hint_for_hand_up", true)
            return
        }
        val roomState = fragment.roomState
        // Crowd members send a different request text with a trailing-lambda callback; other users
        // send a nickname-prefixed message through the Action0 overload. Both paths then call
        // sendHandUp.
        if (roomState?.isCrowdMember == true) {
            fragment.sendMessage(fragment.chatId, "我希望上麦，可以请哪位长按我的发言，邀请我一下吗？") {
                currentFragment()?.let { sendHandUp(it) }
            }
            return
        }
        fragment.sendMessage(fragment.chatId, fragment.roomState?.currentUserNickname + "举手示意，有话要说", true, object : Action0 {
            override fun call() {
                currentFragment()?.let { sendHandUp(it) }
            }
        })
    }

    private fun addHandUpName(fragment: GroupChatDetailFragment, name: String) {
        val handUpList = fragment.roomState?.roomHandUpList
        handUpList?.add(name)
        // The member list is redrawn so the new raised hand shows at once; the timer below takes
        // it down and redraws again.
        fragment.groupInfoHelper?.refreshMembers()
        // The raised hand is taken down again after ten seconds
        fragment.addSubscription(fragment.bindToLifecycle(
                rx.Observable.timer(10000, TimeUnit.MILLISECONDS))
                .subscribe(object : Action1<Long> {
                    override fun call(t: Long?) {
                        currentFragment()?.let { current ->
                            val handUpList = current.roomState?.roomHandUpList
                            handUpList?.remove(name)
                            current.groupInfoHelper?.refreshMembers()
                        }
                    }

                }, IgnoreThrowableAction()))
    }

    private fun handleCmdMessages(fragment: GroupChatDetailFragment, list: List<EMMessage?>?) {
        if (list == null) {
            return
        }
        for (msg in list) {
            // Commands addressed to other chats are skipped; a null message also fails this test
            // unless chatId is null.
            if (msg?.to != fragment.chatId) {
                continue
            }
            when (msg?.getStringAttribute("gk_conference_op", null)) {
                "hand_up" -> {
                    var body : UserIdBody? = null
                    try {
                        // The command's action string holds a JSON UserIdBody; malformed JSON or a
                        // non-command body leaves body null, and the message is then ignored.
                        body = Gson().fromJson(((msg?.body) as? EMCmdMessageBody)?.action(), UserIdBody::class.java)
                    } catch (ex: Exception) {
                    }
                    val userId = body?.userId
                    if (!userId.isNullOrEmpty()) {
                        addHandUpName(fragment, userId)
                        // The list is updated in any case, but the sound plays only while the
                        // fragment is resumed, visible and not being removed.
                        if (fragment.isResumed && fragment.isVisible && !fragment.isRemoving) {
                            val player = BlessingPlayer()
                            player.play("asset:///hand_up_201119.mp3")
                        }
                    }
                }
            }
        }
    }

    private fun sendHandUp(fragment: GroupChatDetailFragment) {
        val chatId = fragment.chatId
        val userId = fragment.roomState?.currentUserId
        // Without both a user id and a chat id no command is built or sent.
        if (userId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return
        }
        val body = UserIdBody()
        body.userId = userId
        val action = Gson().toJson(body)

        fragment.addSubscription(fragment.bindToLifecycle(MessageSender.sendGroupCommand(chatId, action, "hand_up"))
                .subscribe(object : Action1<Boolean> {
                    override fun call(t: Boolean?) {
                        // On success, the sender's own id is added locally, whatever Boolean the
                        // send emits, so the raised hand shows on this device too.
                        currentFragment()?.let { addHandUpName(it, userId) }
                    }
                }, IgnoreThrowableAction()))
    }
}
