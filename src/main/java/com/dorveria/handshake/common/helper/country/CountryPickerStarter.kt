package com.dorveria.handshake.common.helper.country

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.profile.event.CountryPickEvent
import com.zaaach.countrypicker.utils.CountryLoader

/**
 * Lets the user pick a country or region from a list; the pick is posted as a CountryPickEvent
 * tagged with the filter set through setEventFilter, so only the screen that asked applies it.
 */
object CountryPickerStarter {

    private var eventFilter = 0
    private var forceReload = false

    fun start(activity: Activity?) {
        activity ?: return
        val countries = CountryLoader.getCountries(activity, forceReload) ?: return
        AlertDialog.Builder(activity)
            .setItems(countries.map { it.name }.toTypedArray()) { _, which ->
                RxBus.post(CountryPickEvent(countries[which], eventFilter))
            }
            .show()
    }

    fun setEventFilter(eventFilter: Int, forceReload: Boolean) {
        this.eventFilter = eventFilter
        this.forceReload = forceReload
    }
}
