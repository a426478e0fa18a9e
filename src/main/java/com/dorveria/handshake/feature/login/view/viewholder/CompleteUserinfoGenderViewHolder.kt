/*
 * Shows a two-option gender picker in which the selected state of each ImageView marks the choice.
 * A tap posts a GenderPickEvent with 0 or 1 plus the row position. Taps update both selection
 * flags locally before posting, so the UI shows the choice without waiting for a rebind.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.events.GenderPickEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class CompleteUserinfoGenderViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {

    private val maleView: ImageView? = itemView.findViewById(R.id.ivFragmentCompleteUserInfoMale)
    private var femaleView: ImageView? = itemView.findViewById(R.id.ivFragmentCompleteUserInfoFemale)


    fun bind(user: UserDetail?) {
        // 性别0对应maleView，1对应femaleView
        when (user?.gender) {
            0 -> {
                maleView?.isSelected = true
                femaleView?.isSelected = false
            }

            1 -> {
                maleView?.isSelected = false
                femaleView?.isSelected = true
            }
        }

        maleView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                maleView?.isSelected = true
                femaleView?.isSelected = false
                // The posted codes match the mapping in bind, so a rebind with the updated user
                // keeps the same view selected.
                RxBus.post(GenderPickEvent(0, position))
            }
        }
        )
        femaleView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                femaleView?.isSelected = true
                maleView?.isSelected = false
                RxBus.post(GenderPickEvent(1, position))
            }
        }
        )
    }
}
