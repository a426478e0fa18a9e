/*
 * Common contract for cafe member rows: the member adapter binds a whole visit, or applies only
 * avatar or gender changes.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.View
import com.dorveria.handshake.api.model.CafeVisit
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

abstract class BarCafeBaseViewHolder(itemView: View) : BaseViewHolder(itemView) {
    abstract fun bind(cafeVisit: CafeVisit?)
    abstract fun setAvatar(url: String?)
    abstract fun setGender(gender: Int?)
}
