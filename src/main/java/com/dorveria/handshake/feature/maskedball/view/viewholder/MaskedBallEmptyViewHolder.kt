/*
 * Holder for an empty-state row; refresh does nothing, so the view stays as inflated.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class MaskedBallEmptyViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    fun refresh() {
    }
}
