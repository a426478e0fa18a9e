package com.dorveria.handshake.feature.backstack

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.html.KeyboardUtils
import java.lang.ref.WeakReference

/**
 * Takes the user from a page inside a topic's flow (grouping, failure, chat...) back to the page the
 * flow was entered from: the room chat page when a room chat id is given, otherwise the topic detail
 * page, otherwise the topic group page. Pages are found by the back stack names they register with
 * ("<class>@topic:<id>", "<class>@topicGroupName:<name>").
 */
object BackStackManager : LifecycleObserver {

    private const val CHAT_PAGE = "com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment"
    private const val TOPIC_PAGE = "com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment"
    private const val GROUP_PAGE = "com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment"

    private var activityRef: WeakReference<FragmentActivity>? = null

    val INSTANCE: BackStackManager get() = this

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        activityRef = WeakReference(owner as? FragmentActivity)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
    }

    /**
     * Returns true when the back press was handled: the back stack was popped to one of the pages,
     * or, with [closeCurrent] and none of them on the stack, the current page was closed. False
     * leaves the back press to the default handling.
     */
    fun popBackStack(topicId: String?, topicName: String? = null, roomId: String? = null,
                     chatId: String? = null, closeCurrent: Boolean = false): Boolean {
        val activity = activityRef?.get() ?: return false
        val manager = activity.supportFragmentManager
        if (manager.isStateSaved) return false
        val names = mutableListOf<String>()
        (chatId ?: roomId)?.let { names.add("$CHAT_PAGE@topic:$topicId,roomChatId:$it") }
        if (!topicId.isNullOrEmpty()) names.add("$TOPIC_PAGE@topic:$topicId")
        if (!topicName.isNullOrEmpty()) names.add("$GROUP_PAGE@topicGroupName:$topicName")
        val name = names.firstOrNull { isInBackStack(manager, it) }
        if (name == null && (!closeCurrent || manager.backStackEntryCount == 0)) return false
        KeyboardUtils.hideKeyboardFromActivity(activity)
        if (name != null) manager.popBackStack(name, 0) else manager.popBackStack()
        return true
    }

    fun handleBackPress(topicId: String?, topicName: String? = null, roomId: String? = null,
                        chatId: String? = null, closeCurrent: Boolean = false): Boolean =
            popBackStack(topicId, topicName, roomId, chatId, closeCurrent)

    fun backTo(topicId: String?, topicName: String? = null, roomId: String? = null,
               chatId: String? = null, closeCurrent: Boolean = false): Boolean =
            popBackStack(topicId, topicName, roomId, chatId, closeCurrent)

    fun onBackPressed(topicId: String?, topicName: String? = null, finish: Boolean = false): Boolean =
            popBackStack(topicId, topicName, closeCurrent = finish)

    fun goBack(topicId: String?, topicName: String? = null, roomId: String? = null,
               closeCurrent: Boolean = false): Boolean =
            popBackStack(topicId, topicName, roomId, closeCurrent = closeCurrent)

    private fun isInBackStack(manager: FragmentManager, name: String): Boolean {
        for (i in 0 until manager.backStackEntryCount) {
            if (manager.getBackStackEntryAt(i).name == name) return true
        }
        return false
    }
}
