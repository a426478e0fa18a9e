package com.dorveria.handshake.feature.maskedball.model.event

import android.widget.TextView

/**
 * textView is given at construction (null by default) and can be assigned only inside this class.
 */
class TextViewHolder(textView: TextView? = null) {
    var textView: TextView? = textView
        private set
}
