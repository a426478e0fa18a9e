package com.dorveria.handshake.common.router.activity.roaming

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.events.GlobalRoamingEvent

/**
 * Asks for the international calling code of a mobile number (e.g. 86, 852, 1). The code entered
 * is posted as a GlobalRoamingEvent carrying the registered requester id, so only the screen that
 * asked applies it.
 */
object Navigator {

    private var requesterId = 0

    fun toGlobalRoaming(activity: Activity?) {
        activity ?: return
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(activity)
            .setTitle("国家/地区区号")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val code = input.text.toString().trimStart('+', '0')
                if (code.isNotEmpty()) RxBus.post(GlobalRoamingEvent(requesterId, code))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The requester id the next picked code is tagged with; false clears it. */
    fun registerRequester(requesterId: Int, register: Boolean) {
        this.requesterId = if (register) requesterId else 0
    }
}
