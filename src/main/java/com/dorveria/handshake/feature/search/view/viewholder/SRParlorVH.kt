/*
 * A search-result row for a parlor. bind fills the title, icon and question list through
 * TopicListVH, and keeps the owner's user id. A tap opens a BrowserFragment on that user's profile
 * URL, tagged with the base holder's source, count and keyword as from, fromOrder and fromContent.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.model4.Parlor

class SRParlorVH(itemView: View) : TopicListVH(itemView) {
    private var link: String? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(id: Int, v: View) {
                link?.apply {
                    BrowserFragment.newInstance(
                        ActivityUrls.profileUrl(this, from = source, fromOrder = count?.toString(), fromContent = keyword)
                    ).postShowEvent()
                }
            }
        })
    }

    fun bind(parlor: Parlor?) {
        setTitle(parlor?.name)
        loadImage(parlor?.iconUrl)
        setTopics(parlor?.questions)
        // A null user or id leaves link null, so a tap does nothing.
        link = parlor?.user?.id
    }
}
