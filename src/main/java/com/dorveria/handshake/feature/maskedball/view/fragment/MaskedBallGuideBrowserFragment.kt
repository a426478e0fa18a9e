/*
 * A browser fragment for a guide page that runs fullscreen with the toolbar hidden, and marks in
 * PrefsStore on each resume that the guide banner has been shown. When the parent does not consume
 * a back press, control passes to StartFlowController.proceed(). A page script call with key
 * "try_me" posts EmptyMarkerB on RxBus and then navigates back. newInstance builds the argument
 * bundle from the analytics fields plus the "url" string.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.event.EmptyMarkerB
import com.dorveria.handshake.feature.start.controller.StartFlowController

class MaskedBallGuideBrowserFragment : BrowserFragment() {

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        setFullscreen(true)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        toolbar?.visibility = View.GONE
    }

    override fun onBackPressed(): Boolean {
        val handled = super.onBackPressed()
        // The start flow advances only when the parent left the press unhandled; the parent's
        // result is returned unchanged either way.
        if (!handled) {
            StartFlowController.proceed()
        }

        return handled
    }

    /**
     * 用户打开过引导页之后，引导横幅不应该再显示
     */
    override fun onResume() {
        super.onResume()

        PrefsStore.instance.putBoolean("has_shown_guide_banner", true)
    }

    override fun getLayoutId(): Int {
        return R.layout.f_maskedball_guide_browser
    }

    override fun executeScript(key: String?, vararg data: String) {
        super.executeScript(key, *data)

        // The parent handles every key first; only "try_me" also posts the event, which is posted
        // before goBack() is called.
        if ("try_me" == key) {
            RxBus.post(EmptyMarkerB())
            goBack()
        }
    }

    companion object {
        fun newInstance(
            url: String,
            viewId: String? = null,
            viewName: String? = null,
            pageName: String? = null
        ): MaskedBallGuideBrowserFragment {
            val fragment = MaskedBallGuideBrowserFragment()
            val arguments = SensorsBundles.buildFrom(
                viewId,
                viewName,
                null,
                null,
                pageName,
                null
            )
            arguments.putString(
                /* key = */
                "url",
                /* value = */
                url
            )
            fragment.arguments = arguments
            return fragment
        }
    }

}
