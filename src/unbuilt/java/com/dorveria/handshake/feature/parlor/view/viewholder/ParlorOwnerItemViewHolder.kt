package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.module.analytics.bundle.helper.appendTrackingParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.model4.AdminAccount
import g.f.a.b.c
import g.f.a.b.d
import g.f.a.b.l.b

/**
 * Each holder builds its display options once, in the initializer, and every bind reuses them.
 */
class ParlorOwnerItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = findView(R.id.avatar_view) as ImageView?
    private val nameView: TextView? = findView(R.id.name_view) as TextView?
    private val displayOptions: c = let {
        val builder = c.b()
        builder.a(b(
                itemView.resources.getDimensionPixelSize(R.dimen.gk_avatar_diameter_4_0x) / 2
        ))
        builder.c(R.drawable.user_default_avatar)
        builder.a(R.drawable.user_default_avatar)
        builder.b(R.drawable.user_default_avatar)
        builder.a(true)
        builder.b(true)
        builder.a()
    }

    /**
     * A null account clears the name and passes a null avatar url to the image load.
     */
    fun updateView(adminAccount: AdminAccount?) {
        avatarView?.let {
            d.c().a(adminAccount?.avatar, it, displayOptions)
        }
        nameView?.text = adminAccount?.nickname
        // The listener is replaced on every bind, so a click uses the account from the latest
        // bind.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                val userId = adminAccount?.userId
                // A missing or empty user id makes the click do nothing. The !! below relies on
                // this check.
                if (userId.isNullOrEmpty().not()) {
                    val url = ActivityUrls.profileUrl(userId!!).appendTrackingParams("parlor", null)
                    BrowserFragment.newInstance(url).postShowEvent()
                }
            }
        })
    }

}
