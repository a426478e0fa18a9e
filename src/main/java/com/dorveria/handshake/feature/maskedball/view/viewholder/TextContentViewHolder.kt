/*
 * Shows a nullable string in the tv_content text view of a list item.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TextContentViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tvContent = findViewById<TextView>(R.id.tv_content)

    fun bindText(text: String?) {
        // The ?. skips the assignment when findViewById found no tv_content view.
        tvContent?.text = text
    }

}
