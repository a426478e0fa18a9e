package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment

class MaskedBallSquarePostViewHolder(itemView: View) : ShareSquarePostViewHolder(itemView) {

    /**
     * Runs the base cover handling first, then opens the own EditBasicInfoFragment.
     */
    override fun onCoverClick() {
        super.onCoverClick()
        EditBasicInfoFragment.factory.newInstance().postShowEvent()
    }
}
