/*
 * A picker entry holding a minute count; both picker interfaces show one label, the count divided
 * by 60 followed by 分钟.
 */
package com.dorveria.handshake.app.studyroom.data

import com.contrarywind.interfaces.IPickerViewData
import com.dorveria.handshake.widget.picker.model.PickerItem

class DurationItem(val minutes: Int) : PickerItem, IPickerViewData {

    fun formatLabel(): String {
        return "${minutes / 60}分钟"
    }

    override fun getLabel(): String = formatLabel()

    override fun getPickerViewText(): String = formatLabel()

    companion object Factory {
        // Multiplies by 60, so fromHours(25) stores 1500, which is labelled 25分钟.
        fun fromHours(hours: Int): DurationItem {
            return DurationItem(hours * 60)
        }
    }
}
