/*
 * Holder for one TextView, found once at creation, that receives a Spanned on bind so its styling
 * spans stay applied; null shows empty text.
 */
package com.dorveria.handshake.feature.category.view.viewholder

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class SpannedTextViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val textView: TextView = findViewById(R.id.tv_name)

    fun bindText(spanned: Spanned?) {
        textView.text = spanned
    }
}
