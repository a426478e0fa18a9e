package com.dorveria.handshake.module.mainpager.logic.manager.impl

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.PrefsStore
import java.lang.ref.WeakReference

/**
 * Red dot of the main pager's masked-ball tab, the third tab (index 2): shown while the masked ball
 * is marked visible, hidden by reset. The flag is read back in initialize and stored on pause.
 */
object MainPagerManager {

    private const val MASKED_BALL_TAB_INDEX = 2
    private const val KEY_MASKED_BALL_VISIBLE = "main_pager_masked_ball_visible"

    private var tabLayoutRef: WeakReference<TabLayout>? = null
    private var maskedBallVisible = false

    fun getInstance(): MainPagerManager = this

    fun initialize() {
        maskedBallVisible = PrefsStore.getBoolean(KEY_MASKED_BALL_VISIBLE)
    }

    /**
     * Holds the tabs weakly, so a destroyed pager is not kept alive, and draws the current state.
     */
    fun bindTabs(tabLayout: TabLayout?) {
        tabLayoutRef = tabLayout?.let { WeakReference(it) }
        showMaskedBall()
    }

    fun setMaskedBallVisible(visible: Boolean) {
        maskedBallVisible = visible
    }

    fun showMaskedBall() {
        tabLayoutRef?.get()?.getTabAt(MASKED_BALL_TAB_INDEX)?.customView
            ?.findViewById<View>(R.id.red_dot_v)
            ?.visibility = if (maskedBallVisible) View.VISIBLE else View.GONE
    }

    fun reset() {
        maskedBallVisible = false
        showMaskedBall()
    }

    fun pause() {
        PrefsStore.putBoolean(KEY_MASKED_BALL_VISIBLE, maskedBallVisible)
    }
}
