/*
 * Shows the apply guide page in a browser view without its toolbar, records on resume that the
 * guide banner was shown, and treats the try_me script like a back press. Inside
 * ApplicationDetailFragment2, a back press asks the parent for its next step at once and removes
 * this fragment 300 ms later. Anywhere else it goes back.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import com.dorveria.handshake.groupchat.helper.GuideUrls
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import java.util.concurrent.TimeUnit
import rx.Observable

class MaskedBallApplyGuideBrowserFragment : BrowserFragment() {

    override fun onInitViews(args: Bundle?) {
        super.onInitViews(args)
        toolbar?.visibility = View.GONE
    }

    override fun onBackPressed(): Boolean {
        if (parentFragment is ApplicationDetailFragment2) {
            // The removal is delayed, skipped if the fragment is no longer added, and committed
            // allowing state loss so it still runs after state is saved.
            addSubscription(
                bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({ if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss() }, ErrorHandler())
            )
            (parentFragment as? ApplicationDetailFragment2)?.resolveNextStep()
        } else {
            goBack()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            // Recorded only while the fragment is visible.
            PrefsStore.putBoolean("has_shown_guide_banner", true)
        }
    }

    override fun executeScript(scriptName: String?, vararg params: String) {
        super.executeScript(scriptName, *params)
        if ("try_me" == scriptName) {
            onBackPressed()
        }
    }

    companion object {

        private const val K_URL = "url"

        fun newInstance(): MaskedBallApplyGuideBrowserFragment {
            val fragment = MaskedBallApplyGuideBrowserFragment()
            val b = Bundle()
            b.putString(K_URL, GuideUrls.getApplyGuideUrl())
            // Turns off the enable-show-back-home-view flag for this page.
            b.putBoolean("enable-show-back-home-view", false)
            fragment.arguments = b
            return fragment
        }
    }
}
