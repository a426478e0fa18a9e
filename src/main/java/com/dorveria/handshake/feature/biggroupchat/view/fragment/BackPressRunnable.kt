package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.dorveria.handshake.common.view.activity.GKActivity

/**
 * Presses back on the activity only while the fragment is still its current one
 */
internal class BackPressRunnable(
    private val activity: GKActivity,
    private val fragment: BigGroupChatDetailFragment
) : Runnable {
    override fun run() {
        val sf = activity.getSecondaryFragment()
        // If another fragment became current before this runs, back would close that one instead,
        // so nothing happens.
        if (sf == fragment) {
            activity.onBackPressed()
        }
    }
}
