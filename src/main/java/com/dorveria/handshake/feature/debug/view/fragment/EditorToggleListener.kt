/*
 * Saves the editor checkbox state under testin_config_enable_editor in PrefsStore on every change,
 * then reports the click to SensorsData tracking.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import android.widget.CompoundButton

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.dorveria.handshake.common.model.bus.PrefsStore

internal class EditorToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        PrefsStore.putBoolean("testin_config_enable_editor", isChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }
}
