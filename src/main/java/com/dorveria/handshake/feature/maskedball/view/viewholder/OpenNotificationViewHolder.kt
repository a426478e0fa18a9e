/*
 * Shows a reminder row asking the user to turn on notifications: the close icon posts a
 * CloseOpenNotificationReminderEvent for this holder's page, and the open button hands the context
 * to AppNotificationHelper to open the notification settings.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.CloseOpenNotificationReminderEvent

/**
 * pageId is fixed at construction and is not read from the click callback. The close event
 * carries the pageId the holder was created with.
 */
class OpenNotificationViewHolder(itemView: View, val pageId: Int) : BaseViewHolder(
        itemView) {
    //文案
    private val textViewOpen: TextView = findViewById(R.id.tv_btn_open)
    //关闭
    private val imageViewClose: ImageView = findViewById(R.id.iv_close)

    init {
        imageViewClose.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(position: Int, view: View) {
                RxBus.post(CloseOpenNotificationReminderEvent(pageId))
            }
        })
        textViewOpen.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(position: Int, view: View) {
                // The safe cast yields null when the item view's context is not an Activity, and
                // that null is passed on to the helper unchanged.
                AppNotificationHelper.openNotificationSettings(itemView.context as? Activity)
            }
        })
    }
}
