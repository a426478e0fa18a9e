/*
 * Keeps the homepage tab's dot in step with one stored flag. On create, the lifecycle observer
 * only remembers its HomeTabFragment. The fragment then calls initTabLayout to show the stored
 * state and onRedDotClicked to record the click and hide the dot.
 */
package com.dorveria.handshake.feature.main.model.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import java.lang.ref.WeakReference

/**
 * Red dot of the homepage tab: shown until the user has clicked the homepage tab once.
 */
class HomepageTabRedDotHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<HomeTabFragment>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a HomeTabFragment leaves an empty reference, so both later calls
        // then do nothing.
        fragmentRef = WeakReference(owner as? HomeTabFragment)
    }

    fun initTabLayout() {
        val clicked = PrefsStore.getBoolean(KEY_CLICKED)
        fragmentRef?.get()?.findTabView(R.id.tab_homepage)?.visibility = if (clicked) View.GONE else View.VISIBLE
    }

    fun onRedDotClicked() {
        PrefsStore.putBoolean(KEY_CLICKED, true)
        fragmentRef?.get()?.findTabView(R.id.tab_homepage)?.visibility = View.GONE
    }

    private companion object {
        const val KEY_CLICKED = "has_clicked_homepage_tab_red_dot"
    }
}
