package com.dorveria.handshake.feature.main.controller

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.main.view.dialogfragment.SecondDayGuideForFirstTimeDialogFragment
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Shows the next-day guide once, the first time the app is used on a later day than the first use.
 */
object SecondDayGuideManager {

    private const val KEY_FIRST_DAY = "second_day_guide_first_day"
    private const val KEY_SHOWN = "has_shown_second_day_guide"

    private var dialogRef: WeakReference<SecondDayGuideForFirstTimeDialogFragment>? = null

    /**
     * Returns true when the guide was shown by this call.
     */
    fun showGuideDialog(): Boolean {
        val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        val firstDay = PrefsStore.getLong(KEY_FIRST_DAY, 0L)
        if (firstDay == 0L) {
            PrefsStore.putLong(KEY_FIRST_DAY, today)
            return false
        }
        if (today <= firstDay || PrefsStore.getBoolean(KEY_SHOWN)) {
            return false
        }
        PrefsStore.putBoolean(KEY_SHOWN, true)
        val dialog = SecondDayGuideForFirstTimeDialogFragment.newInstance()
        dialogRef = WeakReference(dialog)
        dialog.show()
        return true
    }

    fun dismissGuideEvent() {
        dialogRef?.get()?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        dialogRef = null
    }
}
