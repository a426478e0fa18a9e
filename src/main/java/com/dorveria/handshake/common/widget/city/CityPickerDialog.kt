package com.dorveria.handshake.common.widget.city

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.rx.event.CitySelectedEvent
import com.dorveria.handshake.feature.profilecollector.view.customview.LocationChooserView
import java.lang.ref.WeakReference

/**
 * Lets the user pick a city with the province and city chooser of the location step; the pick is
 * posted as a CitySelectedEvent tagged with the name given to show. "--" (no city) posts nothing.
 */
object CityPickerDialog {

    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity?) {
        activityRef = activity?.let { WeakReference(it) }
    }

    fun show(tag: String?) {
        val activity = activityRef?.get() ?: return
        val chooser = LocationChooserView(activity)
        chooser.selectCountry(chooser.dataSelectCountry)
        AlertDialog.Builder(activity)
            .setView(chooser)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val city = chooser.location.getCity()
                if (city != "--") {
                    RxBus.post(CitySelectedEvent(city, tag))
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { chooser.release() }
            .show()
    }
}
