package com.dorveria.handshake.feature.order.view.helper

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dorveria.handshake.business.profile.bus.event.IntroEvent
import com.dorveria.handshake.common.model.bus.RxBus
import java.util.Calendar

/**
 * Opens the picker for the year the user started working; the chosen year is posted as an
 * IntroEvent. Years run from this year back, most recent first.
 */
object IntroNavigator {

    private const val YEAR_COUNT = 60

    fun open(context: Context) {
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val years = (0 until YEAR_COUNT).map { (thisYear - it).toString() }
        val picker: OptionsPickerView<String> = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                RxBus.post(IntroEvent(years[options1]))
            }
        }).isDialog(true).build()
        picker.setPicker(years)
        picker.show()
    }
}
