package com.dorveria.handshake.common.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppSettingsNavigator {

    /** Opens the system page of this app's settings, where the user can grant permissions. */
    @JvmStatic
    fun openAppSettings(context: Context?) {
        context ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
