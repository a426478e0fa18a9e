/*
 * Fills one gift-recipient row with a room member's avatar, name, age, tag and height, and tracks
 * whether that member is the selected one. bindMember stores the member's userId and then applies
 * selection. A click on an unselected row hands that stored id to the SelectedMemberListener.
 * updateSelection lets the caller re-mark rows for a new selected id without rebinding them.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo
import com.dorveria.handshake.board.display.genderIcon as ageIconRes
import com.dorveria.handshake.board.display.genderColorOrDefault as ageTextColorRes
import com.dorveria.handshake.board.display.regionLimited as tagText
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 赠送列表item holder
 */
class GiveGiftGuideMemberViewHolder(
        itemView: View,
        private val onSelectCallback: SelectedMemberListener
) : BaseViewHolder(itemView) {
    private val avatarView = findView(R.id.image_avatar) as ImageView?
    private val nameView = findView(R.id.text_name) as TextView?
    private val ageView = findView(R.id.text_age) as AppCompatTextView?
    private val tagView = findView(R.id.text_tag) as TextView?
    private val heightView = findView(R.id.text_height) as TextView?

    private var selectedUserId: String? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                // Clicking an already selected row does nothing, and nothing is reported before
                // bindMember has set selectedUserId.
                if (v?.isSelected == false) {
                    selectedUserId?.run {
                        onSelectCallback.setSelectedMemberId(this)
                    }
                }
            }
        })
    }

    fun bindMember(blindDateRoomMemberInfo: RoomMemberInfo, selectedUserId: String?) {
        val info = blindDateRoomMemberInfo.roomMemberUserExtraInfo

        // Posting defers the load until after layout, when measuredWidth is known; half of that
        // width goes to buildOptions.
        avatarView?.post(object : Runnable {
            override fun run() {
                ImageLoader.getInstance().displayImage(info.avatar, avatarView,
                        BitmapUtils.buildOptions(avatarView.measuredWidth / 2))
            }
        })

        nameView?.text = info.nickname
        ageView?.apply {
            text = info.curAge?.toString()
            // A null icon becomes 0, which leaves the start drawable empty, and the icon is tinted
            // with the text colour.
            setCompoundDrawablesRelativeWithIntrinsicBounds(info.ageIconRes() ?: 0, 0, 0, 0)
            val textColor = ContextCompat.getColor(context, info.ageTextColorRes())
            setTextColor(textColor)
            TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(textColor))
        }
        tagView?.apply {
            text = info.tagText()
        }
        heightView?.apply {
            // A height of 170 shows as 170cm, and a null height hides the view.
            text = info.height?.toString()?.plus("cm")
            visibility = if (info.height == null) View.GONE else View.VISIBLE
        }
        // The field must be set before updateSelection, which compares it with the argument.
        this.selectedUserId = blindDateRoomMemberInfo.userId
        updateSelection(selectedUserId)
    }

    fun updateSelection(selectedUserId: String?) {
        // A row bound to u1 is selected for u1 and deselected for u2; a null member id matches a
        // null selection.
        itemView.isSelected = this.selectedUserId == selectedUserId
    }
}
