/*
 * Sends voice messages and retried chat messages for the fragment it observes as a lifecycle
 * observer. On ON_CREATE it keeps a weak reference to the owner if the owner is an FDFragment,
 * gets a ProfileViewModel scoped to that fragment, and subscribes to two RxBus event streams
 * filtered by the fragment's hashId. Each event leads to sendVoice or sendEmMessage. Both send
 * paths share one sending flag, so while either request is in flight, any further send is dropped
 * without feedback until that request terminates on the main thread.
 */
package com.dorveria.handshake.feature.studyroom.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.chat.model.AudioFileInfo
import com.dorveria.handshake.feature.chat.model.MessageWithPosition
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.room.ProfileViewModel
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.lang.ref.WeakReference

class StudyRoomVoiceSendHelper : LifecycleObserver {
    /**
     * Null before ON_CREATE, after ON_DESTROY, when the owner was not an FDFragment, or once the
     * fragment is collected; every use goes through ?. so in those cases the UI work is skipped.
     */
    private val fragment get() = fragmentRef?.get()
    private var fragmentRef: WeakReference<FDFragment>? = null

    private var viewModel: ProfileViewModel? = null
    /**
     * Set before a request starts and cleared in doOnTerminate on the main thread; sendVoice and
     * sendEmMessage both use it.
     */
    private var sending: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // Because of the as? cast, an owner that is not an FDFragment gives a reference to null,
        // which leaves viewModel null and makes no subscriptions.
        fragmentRef = WeakReference(owner as? FDFragment)
        viewModel = fragment?.let { ViewModelProvider(it).get(ProfileViewModel::class.java) }
        fragment?.let {
            subscribeEvents(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    /**
     * Only events whose pageId equals this fragment's hashId are handled, so events for other
     * pages on the shared bus are ignored; errors go to IgnoreThrowableAction instead of being
     * thrown.
     */
    private fun subscribeEvents(fragment: FDFragment) {
        // 订阅发送语音的消息
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(AudioFileInfo::class.java))
                .filter { it.pageId == fragment.hashId }
                .subscribe({
                    // The view model's nickname is passed as roomName, so a missing view model or
                    // an empty nickname makes sendVoice return without feedback.
                    sendVoice(viewModel?.nickname, it.filePath, it.duration)
                }, IgnoreThrowableAction())
        )

        // 订阅发送消息的事件
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(MessageWithPosition::class.java))
                .filter { it.pageId == fragment.hashId }
                .subscribe({
                    sendEmMessage(it.message)
                }, IgnoreThrowableAction())
        )
    }

    /**
     * The checks run in order: room name, path, file and duration, ban, then in-flight state; only
     * the file and ban checks show a toast.
     */
    private fun sendVoice(roomName: String?, filePath: String?, duration: Long) {
        if (roomName.isNullOrEmpty()) {
            return
        }

        if (filePath.isNullOrEmpty()) {
            return
        }

        val voice = File(filePath)
        // A duration of 999 is rejected and 1000 passes; a missing file gets the same toast.
        if (!voice.exists() || duration < 1000) {
            fragment?.showShortToast("录音时间太短")
            return
        }

        val account = UserSession.account
        // An account whose punishType is "black" gets a toast and nothing is sent; a null account
        // passes this check.
        if (account?.punishType == "black") {
            fragment?.showShortToast("抱歉，你已被永久禁言")
            return
        }

        if (sending) {
            return
        }
        sending = true

        // The success callback only records analytics. The role is the first case that holds:
        // findTagItem non-null, then hasItemInTags, then hasItemInItems, else null. Errors are
        // shown through HttpErrorToastHandler, bound to the fragment as it was at subscribe time.
        MessageSender.sendGroupVoiceMessage(roomName, filePath, duration)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { sending = false }
            .subscribe({
                // 埋点
                SensorsAnalytics.getInstance().track2("keepSendMessage", hashMapOf(
                    "type" to "语音",
                    "room_id" to viewModel?.avatarUrl,
                    "role" to if (viewModel?.findTagItem() != null) {
                        "专注"
                    } else if (viewModel?.hasItemInTags == true) {
                        "在座"
                    } else if (viewModel?.hasItemInItems == true) {
                        "旁观"
                    } else {
                        null
                    },
                    "content" to viewModel?.findTagItem()?.name
                ))
            }, HttpErrorToastHandler(fragment))
    }

    /**
     * Resends an existing EMMessage; unlike sendVoice it has no room or file checks, only the ban
     * check and the shared in-flight guard.
     */
    private fun sendEmMessage(message: EMMessage) {
        val account = UserSession.account
        if (account?.punishType == "black") {
            fragment?.showShortToast("抱歉，你已被永久禁言")
            return
        }

        if (sending) {
            return
        }
        sending = true
        // Success needs no handling here; only errors reach the user, as toasts.
        MessageSender.retrySendMessage(message)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { sending = false }
            .subscribe({
                            }, HttpErrorToastHandler(fragment))
    }
}
