/*
 * Options popup on OptionsPopupWindow using the delete/blacklist layout. Tapping an item closes
 * the popup first. It then posts a FilterParams with the event type, the tapped title and the
 * target user id on RxBus.
 */
package com.dorveria.handshake.feature.useraction

import android.content.Context
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.customview.OptionsPopupWindow
import com.dorveria.handshake.workflow.filter.FilterParams

class DeleteBlacklistDialog(eventType: Int?, private val targetUserId: String?, context: Context) :
    OptionsPopupWindow(eventType, context, true) {

    override fun getLayoutResId(): Int = R.layout.dialog_option_delete_blackwhite

    override fun itemClickCallBack(title: String) {
        dismiss()
        RxBus.post(FilterParams(eventType, title, targetUserId))
    }

    companion object {
        val menuItems = arrayOf("删除", "加入黑名单")
    }
}
