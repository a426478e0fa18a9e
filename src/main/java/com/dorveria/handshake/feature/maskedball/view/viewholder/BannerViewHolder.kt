/*
 * Runs a periodic auto-scroll for a banner row: startAutoScroll creates a java.util.Timer that
 * calls onAutoScroll, and stopAutoScroll cancels the timer and drops it.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import java.util.Timer
import java.util.TimerTask

abstract class BannerViewHolder<E>(view: View) : BaseViewHolder(view) {
    private var timer: Timer? = null
    private var isAutoPlay = true

    fun startAutoScroll() {
        // Needs at least two items, so nothing is scheduled for 0 or 1. onAutoScroll runs on the
        // Timer's background thread, not on the UI thread.
        if (isAutoPlay && getItemCount() > 1) {
            timer = Timer()
            // First scroll after 5 s, then every 3 s
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    onAutoScroll()
                }
            }, 5000, 3000)
        }
    }

    fun stopAutoScroll() {
        timer?.cancel()
        timer = null
    }

    open fun onAutoScroll() {
        DebugLog.debug(TAG, "timerTaskAction")
    }

    companion object {
        private const val TAG = "GKBannerViewHolder"
    }

    abstract fun getItemCount(): Int
}
