/*
 * Applies a manual night-mode choice: stores it under night_mode_manual, then sets AppCompat's
 * default mode to night when checked or day when unchecked, replacing any follow-system mode.
 * Finally reports the click.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatDelegate

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.dorveria.handshake.common.model.bus.PrefsStore

internal class NightModeToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        PrefsStore.putBoolean("night_mode_manual", isChecked)
        AppCompatDelegate.setDefaultNightMode(if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }
}
