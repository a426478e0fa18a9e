/*
 * The click listener is set only in bindClickListener; each tap asks UserSession to require login,
 * passing a fixed source string.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession

/**
 * 我的：未登录时的条目，点击进入登录
 */
class PersonalCenterItemNotLoginViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Calling this again replaces the previous listener, since a view holds one click listener.
     */
    fun bindClickListener() {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                UserSession.requireLogin("login_source_personal_center")
            }
        })
    }
}
