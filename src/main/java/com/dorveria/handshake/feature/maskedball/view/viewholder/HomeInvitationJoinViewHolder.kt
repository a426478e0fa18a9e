/*
 * Makes a home list item open the invitation-join web page in a BrowserFragment when tapped; each
 * updateView call replaces the previous click handler.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.business.web.url.WebUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

/**
 * 首页邀请加入项的 ViewHolder
 */
class HomeInvitationJoinViewHolder(
    view: View
): BaseViewHolder(view) {

    /**
     * 点击事件
     */
    public fun updateView() {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The URL is read from WebUrls at tap time, the page title is "爪友邀你参加" and the
                // share button is hidden.
                BrowserFragment.newInstance(
                    WebUrls.getInvitationJoinUrl(),
                    "爪友邀你参加",
                    showShareButton = false
                ).start()
            }

        })
    }
}
