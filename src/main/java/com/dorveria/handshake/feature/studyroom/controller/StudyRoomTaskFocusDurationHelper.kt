/*
 * Runs a self-rescheduling main-thread tick from onCreate until onDestroy. Each second it adds 1
 * to the focusDuration of every running task in viewModel.tags. If any task changed, it sets
 * toggleLive to true.
 */
package com.dorveria.handshake.feature.studyroom.controller

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.dorveria.handshake.app.studyroom.data.isRunning
import com.dorveria.handshake.feature.studyroom.helper.SRDetailFragmentObserver

/**
 * Counts the focus time of the members' running tasks once a second and signals the views that
 * show it.
 */
class StudyRoomTaskFocusDurationHelper : SRDetailFragmentObserver() {

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (hasViewModel()) {
                var changed = false
                viewModel.tags?.forEach { member ->
                    val task = member?.task
                    if (task != null && task.isRunning()) {
                        // A null duration counts as 0. For example, null becomes 1 and 59 becomes
                        // 60.
                        task.setFocusDuration((task.focusDuration ?: 0) + 1)
                        changed = true
                    }
                }
                if (changed) {
                    // LiveData notifies observers on every set, even when the value is already
                    // true.
                    viewModel.toggleLive.value = true
                }
            }
            // The tick is rescheduled even when there is no view model, so the loop continues
            // until onDestroy removes it.
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        handler.postDelayed(tick, 1000L)
    }

    override fun onDestroy() {
        // This drops the pending tick so that it cannot fire after destruction.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }
}
