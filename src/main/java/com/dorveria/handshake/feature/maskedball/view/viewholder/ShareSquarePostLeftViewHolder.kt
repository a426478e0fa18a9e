/*
 * Extends the square-post holder so that a cover tap first runs the base handling and then opens
 * the profile page of the stored user value in a browser fragment, with direct_message tracking
 * parameters added.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.ShareInfo

class ShareSquarePostLeftViewHolder(itemView: View) : ShareSquarePostViewHolder(itemView) {

    /**
     * Replaced on every call to the five-argument bind; while it is null, a cover tap does only
     * the base handling.
     */
    private var listener: String? = null
    fun bind(shareInfo: ShareInfo?, friendId: String?, showTime: Boolean, lastTimestamp: Long, user: String?) {
        listener = user
        bind(shareInfo, friendId, showTime, lastTimestamp)
    }

    override fun onCoverClick() {
        super.onCoverClick()

        if (listener != null) {
            ActivityUrls.profileUrl(listener.let { it!! }).let {
                UrlParams.appendTrackingParams(
                    it, "direct_message", null
                )
            }.let {
                BrowserFragment.newInstance(it)
                    .postShowEvent()
            }
        }
    }
}
