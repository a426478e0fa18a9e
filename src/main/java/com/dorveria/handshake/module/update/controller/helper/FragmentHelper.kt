package com.dorveria.handshake.module.update.controller.helper

import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.client2.ApiClient
import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.update.AppVersionInfo
import com.dorveria.handshake.update.UpdateApi
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Opens the update prompt: for a version the user asked for, for a newer version found on start,
 * or for one an intent hands over under "update-info".
 */
object FragmentHelper {

    fun startUpdate(fragment: Fragment, versionInfo: AppVersionInfo) {
        if (!fragment.isAdded) return
        UpdateAppDialogFragment.newInstance(versionInfo, true).show()
    }

    /** Asks the release server for this channel's version and offers it when it is newer. */
    fun initFragments(activity: GKActivity, isManual: Boolean) {
        val channel = ChannelHolder.channel ?: return
        val versionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        activity.addSubscription(activity.bindLifecycle(ApiClient.getInstance().createService(UpdateApi::class.java)
                .fetchVersionInfo(activity.getString(R.string.app_name), channel, System.currentTimeMillis().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe({ info ->
                    if (info != null && info.version > versionCode) {
                        // Below the least supported version the update cannot be skipped.
                        if (versionCode < info.leastVersion) info.forceUpdate = true
                        UpdateAppDialogFragment.newInstance(info, isManual).show()
                    }
                }, IgnoreThrowableAction()))
    }

    /** The check a screen starts from its own fragment (e.g. the help page's update row). */
    fun checkUpdate(fragment: Fragment, isManual: Boolean) {
        (fragment.activity as? GKActivity)?.let { initFragments(it, isManual) }
    }

    /** The release server is asked per channel, so a check needs a known channel (see initFragments). */
    fun isCheckUpdateEnabled(): Boolean = ChannelHolder.channel != null

    fun handleIntent(activity: GKActivity, intent: Intent) {
        val json = intent.getStringExtra("update-info") ?: return
        val info = Gson().fromJson(json, AppVersionInfo::class.java) ?: return
        if (!activity.isFinishing) UpdateAppDialogFragment.newInstance(info, false).show()
    }
}
