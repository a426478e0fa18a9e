package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * Title row of the complete-userinfo form; it shows only when the title is enabled (null counts
 * as not enabled).
 */
class StatusViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bindStatus(titleEnabled: Boolean?) {
        itemView.visibility = if (titleEnabled == true) View.VISIBLE else View.GONE
    }
}
