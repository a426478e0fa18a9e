/*
 * Binds a single name string to the tv_name view; null clears any text left from an earlier bind
 * of a recycled row.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class NameHolder(itemView: View) : BaseViewHolder(itemView) {
    // 名称
    private var nameView: TextView = findViewById(R.id.tv_name)

    /**
     * 绑定
     */
    fun bindName(name: String?) {
        nameView.text = name
    }
}
