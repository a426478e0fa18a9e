package com.dorveria.handshake.feature.maskedball.model.event

import android.widget.TextView

/**
 * textView starts as null and can be assigned only inside this class.
 */
class TextViewHolder {
    var textView: TextView? = null
        private set
}
