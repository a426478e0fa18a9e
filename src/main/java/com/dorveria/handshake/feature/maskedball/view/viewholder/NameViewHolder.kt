/*
 * Holds a single TextView found at construction. setName writes the given text into it, and null
 * shows nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class NameViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private var nameView: TextView = findViewById(R.id.tv_name)

    fun setName(name: String?) {
        nameView.text = name
    }
}
