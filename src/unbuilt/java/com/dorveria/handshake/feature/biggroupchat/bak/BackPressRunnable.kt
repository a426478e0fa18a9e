/*
 * Runs the hosting activity's back action, but only while the given fragment is still that
 * activity's current fragment.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.dorveria.handshake.common.view.activity.GKActivity

internal class BackPressRunnable(
        private val activity: GKActivity,
        private val fragment: OldBigGroupChatDetailFragment
) : Runnable {
    override fun run() {
        if (activity.currentFragment() == fragment) {
            activity.onBackPressed()
        }
    }
}
