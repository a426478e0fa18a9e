/*
 * Renders the form's confirm button. It is dimmed until the required fields are filled, and a tap
 * either logs a click and posts a completion event with the row position or shows a toast about
 * missing information. bind computes the enabled flag and the listener captures it, so a change to
 * the user only counts once bind runs again.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.events.IntValueEvent
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.text.Toaster

class CompleteUserinfoConfirmViewHolder(
    itemView: View,
    private val position: Int
): BaseViewHolder(itemView) {

    private var confirmButton: TextView? = itemView.findViewById(R.id.tvFragmentCompleteUserInfoConfirm)

    fun bind(user: UserDetail?){
        val gender = user?.gender
        val nickname = user?.nickname
        val location = user?.country
        val birthday = user?.birthday
        val avatar = user?.avatar

        // 性别为2时同样视为未填写
        val enabled = !(gender == null || gender == 2 || nickname.isNullOrEmpty() ||
                        location.isNullOrEmpty() || birthday.isNullOrEmpty() || avatar.isNullOrEmpty())

        // Only the alpha shows the state. The button stays clickable either way, so a tap while
        // incomplete can show the toast. Location is checked through country alone, so city and
        // province may be empty.
        if(enabled)
            confirmButton?.alpha = 1.0f
        else
            confirmButton?.alpha = 0.6f

        confirmButton?.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(viewId: Int, view: View) {
                if(enabled) {
                    logElement("完成")
                    RxBus.post(IntValueEvent(position))
                } else
                    Toaster.showShort("您有未填写的信息")
            }
        })
    }

    /**
     * 按钮点击日志
     */
    private fun logElement(value: String) {
        // Sends one page-click event whose element_content property holds the given button text.
        val properties = HashMap<String, Any>()
        properties["element_content"] = value
        SensorsTracker.trackPageClick("填写个人资料", properties)
    }
}
