package com.dorveria.handshake.widget.picker.model

/** An entry of a picker wheel; the label is the text shown for it. */
interface PickerItem {
    fun getLabel(): String
}
