/*
 * Builds and handles the "more" menu of an FDFragment that implements ChatMenuHost. onCreate
 * subscribes to FilterParams events on the bus and keeps only those whose pageId equals the page's
 * hashId. buildMenu shows MoreMenuPopWindow with the item keys, and each pick comes back through
 * the bus to handleMenuItem. handleMenuItem either opens the report page or calls updateBlacklist,
 * which sends the request and, on success, tells the host through setBlacklisted. Picks are
 * ignored when the page is not a ChatMenuHost.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.model4.ChatSourceRequest
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.workflow.filter.FilterParams
import java.lang.ref.WeakReference
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The "more" menu of a private chat page: report the other user, or put them on or take them off
 * the blacklist. The page implements ChatMenuHost; picks come back as FilterParams carrying the
 * page's hash id.
 */
class ChatMenuObserverHelper : LifecycleObserver {

    interface ChatMenuHost {
        /**
         * Picks are dropped when this returns null or a profile without toUserId.
         */
        fun getProfile(): ChatSession?

        fun getReportReason(): SensorsEventParams

        /**
         * Called only after the server accepts the change, with true for added and false for
         * removed.
         */
        fun setBlacklisted(active: Boolean)
    }

    private var fragmentRef: WeakReference<FDFragment>? = null

    /**
     * Blocks a second blacklist request while one is running; doAfterTerminate clears it on
     * success and on error.
     */
    private var requesting = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not an FDFragment, nothing is subscribed and fragmentRef stays null, so
        // buildMenu and handleMenuItem do nothing.
        val fragment = owner as? FDFragment ?: return
        fragmentRef = WeakReference(fragment)
        // The subscription is tied to the fragment's lifecycle, and errors on the bus stream are
        // ignored.
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(FilterParams::class.java))
                .filter { it.pageId == fragment.hashId }
                .subscribe({ handleMenuItem(it.option) }, IgnoreThrowableAction()))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    /**
     * Reporting is always offered; the blacklist item only once the chat is active, and an open
     * cafe chat has no blacklist item at all.
     */
    fun buildMenu(cafeChat: Boolean?, chatActive: Boolean, isFriend: Boolean?, blacklisted: Boolean, isTop: Boolean?) {
        val fragment = fragmentRef?.get() ?: return
        val context = fragment.context ?: return
        val items = mutableListOf("report")
        // Example: with cafeChat null, chatActive true and blacklisted false, the items are
        // "report" and "never_together"; with cafeChat true, only "report".
        if (cafeChat != true && chatActive) {
            items.add(if (blacklisted) "remove_from_blacklist" else "never_together")
        }
        // The page's hashId is passed to the menu, and it is what the filter in onCreate matches
        // picks against.
        MoreMenuPopWindow(fragment.hashId, context, true, (fragment as? ChatMenuHost)?.getReportReason())
                .showMenu(fragment.findView(R.id.fd_action_icon), items.toTypedArray())
    }

    private fun handleMenuItem(key: String) {
        val fragment = fragmentRef?.get() ?: return
        val host = fragment as? ChatMenuHost ?: return
        val profile = host.getProfile() ?: return
        val userId = profile.toUserId
        // A null or empty user id drops the pick, so neither reporting nor the blacklist calls run
        // without a target.
        if (userId.isNullOrEmpty()) return
        when (key) {
            "report" -> {
                // If buildReportUrl gives null, nothing opens.
                WebUrlBuilder.buildReportUrl(profile.topicId, userId, "private_chat")?.let {
                    BrowserFragment.newInstance(it, "举报").postShowEvent()
                }
            }
            "never_together" -> updateBlacklist(fragment, host, userId, true)
            "remove_from_blacklist" -> updateBlacklist(fragment, host, userId, false)
        }
    }

    private fun updateBlacklist(fragment: FDFragment, host: ChatMenuHost, userId: String, add: Boolean) {
        if (requesting) return
        requesting = true
        val api = Mentorflashtalkv2NetManager.getInstance().create(ChatApi::class.java)
        // Adding sends the user id with the source "private_chat"; removing sends only the user
        // id.
        val request: Observable<OkFlag> = if (add) {
            api.addToBlacklist(null, ChatSourceRequest().apply {
                setToUserId(userId)
                setSource("private_chat")
            })
        } else {
            api.removeFromBlacklist(null, MessageLimit().apply { setToUserId(userId) })
        }
        // The request is subscribed on the IO scheduler and bound to the fragment's lifecycle.
        fragment.addSubscription(fragment.bindToLifecycle(request.subscribeOn(Schedulers.io()))
                .doAfterTerminate { requesting = false }
                .subscribe({
                    // The host's blacklist state changes only on success; on failure
                    // HttpErrorToastHandler handles the error and the state is left as it was.
                    host.setBlacklisted(add)
                    fragment.showShortToast(if (add) "已将此人加入您的黑名单" else "已将此人移出您的黑名单")
                }, HttpErrorToastHandler(fragment)))
    }
}
