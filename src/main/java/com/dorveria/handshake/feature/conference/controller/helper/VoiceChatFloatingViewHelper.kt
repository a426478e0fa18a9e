/*
 * Singleton that manages the floating voice-call bar shown while a conference is running. On
 * ON_CREATE, an observed activity subscribes to RxBus events. These hide the bar once no
 * conference remains and refresh its call-time text on each CallDurationUpdateEvent. initView
 * attaches a bar view, makes a tap return to or reopen the conference's group chat, and chooses
 * the bar's first visibility. Activity and views are held weakly, so once they are collected every
 * method leaves the screen untouched.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.event.CallDurationUpdateEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicChatRef
import java.lang.ref.WeakReference
import rx.functions.Action1

object VoiceChatFloatingViewHelper : LifecycleObserver {

    /**
     * Returns the object itself, the same as naming VoiceChatFloatingViewHelper directly.
     */
    val instance: VoiceChatFloatingViewHelper
        get() = this


    private var activityRef: WeakReference<GKActivity>? = null
    private var viewRef: WeakReference<View>? = null
    private var titleViewRef: WeakReference<TextView>? = null

    private val activity: GKActivity?
        get() = activityRef?.get()

    private val view: View?
        get() = viewRef?.get()

    private val titleView: TextView?
        get() = titleViewRef?.get()

    /**
     * Receives every TopicChatRef event but hides the bar only when ConferenceHelper reports no
     * current conference.
     */
    private object HideOnLeaveAction : Action1<TopicChatRef> {
        override fun call(event: TopicChatRef?) {
            if (ConferenceHelper.getCurrentConference() == null) {
                VoiceChatFloatingViewHelper.hide()
            }
        }

    }

    private object RefreshOnUpdateAction : Action1<CallDurationUpdateEvent> {
        override fun call(event: CallDurationUpdateEvent?) {
            VoiceChatFloatingViewHelper.refreshTitle()
        }
    }

    /**
     * Copies callName, which TimeCounterHandler rewrites each second, so the bar follows the
     * running timer; with no conference the text becomes null.
     */
    private fun refreshTitle() {
        titleView?.text = ConferenceHelper.getCurrentConference()?.callName
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner?) {
        // Only a GKActivity owner subscribes, and both subscriptions are bound to that activity's
        // lifecycle.
        activityRef = WeakReference(lifecycleOwner as? GKActivity)
        activity?.let { observeEvents(it) }
    }

    private fun observeEvents(activity: GKActivity) {
        activity.addSubscription(
            activity.bindLifecycle(RxBus.observe(TopicChatRef::class.java))
                .subscribe(HideOnLeaveAction, IgnoreThrowableAction())
        )
        activity.addSubscription(
            activity.bindLifecycle(RxBus.observe(CallDurationUpdateEvent::class.java))
                .subscribe(RefreshOnUpdateAction, IgnoreThrowableAction())
        )
    }

    fun show() {
        titleView?.text = ConferenceHelper.getCurrentConference()?.callName
        view?.setVisibilityAnimated(View.VISIBLE)
    }

    fun initView(floatingView: View?) {
        viewRef = WeakReference(floatingView)
        // The title view is looked up once here; refreshTitle and show write to it later.
        titleViewRef = WeakReference(floatingView?.findViewById<TextView>(R.id.tv_call_time))
        floatingView?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                ConferenceHelper.getCurrentConference()?.let { conference ->
                    val tag = GroupChatDetailFragment::class.java.name +
                            "@topic:" + conference.topicId +
                            ",roomChatId:" + conference.chatId

                    val roomChatDetailFragment = activity?.supportFragmentManager?.findFragmentByTag(tag) as? GroupChatDetailFragment
                    val roomChatId = roomChatDetailFragment?.chatId
                    // A fragment found under the tag with the same chat id is returned to by
                    // popping the entries above it. Otherwise a new detail fragment is created and
                    // shown through postShowEvent.
                    if (roomChatId == conference.chatId) {
                        activity?.popBackStack(tag, false)
                    } else {
                        GroupChatDetailFragment.newInstance(
                            conference.isHost, conference.isCameraOn, conference.topicId,
                            conference.token, conference.channelName, conference.chatId
                        ).postShowEvent()
                    }
                }
            }
        })
        // Sets the first visibility. The bar stays hidden when the activity's secondary fragment
        // already shows this conference's topic and chat, and is shown otherwise; with no
        // conference, visibility is left as it is.
        ConferenceHelper.getCurrentConference()?.let { conference->
            val fragment = activity?.secondaryFragment as? GroupChatDetailFragment
            val topicId = fragment?.topicId
            val chatId = fragment?.chatId
            if (conference.topicId == topicId && conference.chatId == chatId) {
                hide()
            } else {
                show()
            }
        }
    }

    /**
     * Because it is declared inside the object, this extension is callable only where the object
     * is in scope, as in the click listener above.
     */
    fun FragmentActivity.popBackStack(backStackEntryName: String, inclusive: Boolean) {
        // The keyboard is hidden even when the pop below is skipped.
        KeyboardUtils.hideKeyboard(this)
        val fragmentManager = supportFragmentManager
        // Popping after the state is saved would throw, so skip it then.
        if (!fragmentManager.isStateSaved) {
            // 0 keeps the named entry.
            fragmentManager.popBackStack(backStackEntryName, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
        }
    }

    fun hide() {
        view?.setVisibilityAnimated(View.GONE)
    }
}
