/*
 * Observes a fragment's lifecycle and keeps the square tab's dot in step with one stored flag. On
 * create it subscribes to square load events, which set the flag and hide the dot. On each resume
 * it reads the flag again, so the dot also follows a load that happened while the fragment was
 * away.
 */
package com.dorveria.handshake.feature.main.controller

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.main.view.fragment.SquareLoadDataEvent

/**
 * Red dot of the square tab: shown until the square has loaded its page once, which marks it seen.
 */
class SquareRedDotHelper : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a BaseFragment gets no subscription, so loads never mark the tab
        // seen through it.
        val fragment = owner as? BaseFragment ?: return
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(SquareLoadDataEvent::class.java))
            .subscribe({
                PrefsStore.putBoolean(KEY_SEEN, true)
                (fragment as? HomeTabFragment)?.findTabView(R.id.tab_square)?.visibility = View.GONE
            }, IgnoreThrowableAction()))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        val seen = PrefsStore.getBoolean(KEY_SEEN)
        (owner as? HomeTabFragment)?.findTabView(R.id.tab_square)?.visibility = if (seen) View.GONE else View.VISIBLE
    }

    private companion object {
        /**
         * The stored flag read by onResume and set by the load handler.
         */
        const val KEY_SEEN = "has_seen_square_tab"
    }
}
