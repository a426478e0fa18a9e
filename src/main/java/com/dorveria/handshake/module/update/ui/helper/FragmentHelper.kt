package com.dorveria.handshake.module.update.ui.helper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.update.AppVersionInfo

/**
 * Runs the update the prompt offers: the APK link is handed to the system, which downloads it.
 * An update that is not forced closes the prompt.
 */
object FragmentHelper {

    fun showDialog(fragment: DialogFragment, updateInfo: AppVersionInfo) {
        val url = updateInfo.url
        val context = fragment.context ?: return
        if (url.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            return
        }
        if (!updateInfo.forceUpdate) {
            fragment.dismissAllowingStateLoss()
        }
    }
}
