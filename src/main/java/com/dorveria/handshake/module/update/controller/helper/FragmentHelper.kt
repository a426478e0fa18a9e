package com.dorveria.handshake.module.update.controller.helper

import androidx.fragment.app.Fragment
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.update.AppVersionInfo

/**
 * Opens the update prompt for a version the user asked for.
 */
object FragmentHelper {

    fun startUpdate(fragment: Fragment, versionInfo: AppVersionInfo) {
        if (!fragment.isAdded) return
        UpdateAppDialogFragment.newInstance(versionInfo, true).show()
    }
}
