/*
 * Displays banner fragments in the activity's notification container, one at a time. onCreate
 * subscribes to NotificationEvent on RxBus. Each accepted event becomes a fragment that is shown
 * and removed after a delay, and the helper itself is the finisher the fragment calls to close
 * early. currentFragment alone decides whether a banner counts as visible.
 */
package com.dorveria.handshake.feature.zhnotification

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import java.lang.ref.WeakReference

class ZhNotificationHelper : LifecycleObserver, NotificationFinisher {

    private var activityRef: WeakReference<GKActivity>? = null
    private var currentFragment: BaseNotificationFragment? = null
    /**
     * Handler() binds to the looper of the thread that constructs it, so the helper must be
     * created on a thread that has one.
     */
    private val handler = Handler()

    private val gkActivity: GKActivity?
        get() = activityRef?.get()

    private val dismissRunnable = Runnable { dismissFragment() }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        val activity = owner as? GKActivity
        if (activity != null) {
            this.activityRef = WeakReference(activity)
        }
        subscribeEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        handler.removeCallbacks(dismissRunnable)
    }

    private fun subscribeEvents() {
        val activity = gkActivity ?: return
        val subscription = activity.bindLifecycle(RxBus.observe(NotificationEvent::class.java))
            .subscribe(
                { event -> handleNotificationEvent(event) },
                IgnoreThrowableAction()
            )
        activity.addSubscription(subscription)
    }

    // Only one notification is shown at a time; later ones are dropped
    private fun handleNotificationEvent(event: NotificationEvent) {
        if (currentFragment != null) {
            return
        }
        // Types other than chat, or a chat event without a notification, are ignored.
        when (event.type) {
            "chat" -> {
                val notification = event.notification ?: return
                val fragment = ChatNotificationFragment.newInstance(notification)
                showFragment(fragment)
            }
            else -> {}
        }
    }

    private fun showFragment(fragment: BaseNotificationFragment) {
        val fragmentManager = gkActivity?.supportFragmentManager ?: return
        currentFragment = fragment
        fragment.finisher = this
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0)
        transaction.replace(R.id.fl_notification, fragment)
        transaction.commitAllowingStateLoss()
        scheduleAutoDismiss()
    }

    private fun scheduleAutoDismiss() {
        // 4000 ms after it is shown, the banner removes itself unless finish ran first.
        handler.postDelayed(dismissRunnable, 4000)
    }

    override fun finish() {
        // Cancelling the timer matters: if a banner is tapped at 1 s and a new one is shown at 2
        // s, the stale runnable would fire at 4 s and close the new banner after only 2 s.
        handler.removeCallbacks(dismissRunnable)
        dismissFragment()
    }

    private fun dismissFragment() {
        val fragment = currentFragment ?: return
        // State is cleared before removal, so a repeated call does nothing; if the activity is
        // gone, the state is still reset even though no fragment is removed.
        currentFragment = null
        fragment.finisher = null
        val activity = gkActivity ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
    }
}
