package com.dorveria.handshake.module.fragment.helper.visibility

import androidx.fragment.app.Fragment

/**
 * Shows a fragment its container has hidden.
 */
object FragmentHelper {

    /**
     * Shows [fragment] when it is hidden; [allowStateLoss] lets the show commit after the state
     * was saved.
     */
    @JvmStatic
    fun makeVisible(fragment: Fragment, allowStateLoss: Boolean) {
        if (!fragment.isHidden) return
        val transaction = fragment.parentFragmentManager.beginTransaction().show(fragment)
        if (allowStateLoss) transaction.commitNowAllowingStateLoss() else transaction.commitNow()
    }
}
