/*
 * Binds one MaskedBallUser row: the name, a trailing owner badge drawable on the name, and a
 * separate role icon.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.isOwner
import com.dorveria.handshake.feature.maskedball.model.isOwnerOrAudience
import com.dorveria.handshake.model5.MaskedBallUser

class MaskedBallNameIconViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val nameView = findView<TextView>(R.id.name_view_right)
    private val iconView = findView<ImageView>(R.id.image_role)

    fun bind(mMaskedBallUser: MaskedBallUser?) {
        nameView?.let {
            it.text = mMaskedBallUser?.name
            // Owners get the badge at the end position; every other user, including a null one,
            // has all compound drawables cleared, so a recycled holder never keeps an earlier
            // owner's badge.
            if (mMaskedBallUser != null && mMaskedBallUser.isOwner) {
                val drawableRight = R.drawable.ic_room_master
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    drawableRight, 0
                )
            } else {
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    0, 0
                )
            }
        }
        // The role icon shows for owners and audience alike, so an audience member gets the icon
        // without the badge; a null user hides it.
        iconView?.visibility =  if(mMaskedBallUser != null && mMaskedBallUser.isOwnerOrAudience)  View.VISIBLE else View.GONE
    }


}
