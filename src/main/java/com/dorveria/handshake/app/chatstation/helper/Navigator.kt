/*
 * Finds out whether the popup chat station is open by scanning the activity's fragments for an
 * added PopupChatFragment2.
 */
package com.dorveria.handshake.app.chatstation.helper

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.feature.popup.view.fragment.PopupChatFragment2

object Navigator {

    /** True while the popup chat station is open in this activity. */
    @JvmStatic
    fun isInChatStation(activity: Activity?): Boolean =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.any { it is PopupChatFragment2 && it.isAdded } == true

    /**
     * Same check as isInChatStation. A null activity, or one that is not a FragmentActivity, gives
     * false.
     */
    @JvmStatic
    fun isPopupChatStationShowing(activity: Activity?): Boolean = isInChatStation(activity)
}
